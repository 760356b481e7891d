/*
 * Connects CaiyiSwitchTitle to FragmentWuXian: index 0 sets before-tax mode, and any other index
 * counts as after-tax.
 */
package com.ralbemex.tool;

import com.ralbemex.ui.CaiyiSwitchTitle;

/**
 * 税前收入 (0) or 税后收入 (1): sets the calculator's mode and keeps its mode buttons in step.
 */
class SwitchTitleListener implements CaiyiSwitchTitle.SwitchListener {

    private final FragmentWuXian fragment;

    SwitchTitleListener(FragmentWuXian fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSwitch(int index) {
        fragment.beforeTaxMode = index == 0;
        fragment.updateModeButtons(fragment.beforeTaxMode);
    }
}
