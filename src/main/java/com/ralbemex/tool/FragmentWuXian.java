/*
 * Works out a monthly salary breakdown of five social insurance items, the housing fund and
 * personal income tax, either forward from a pre-tax wage or backward from an after-tax wage. City
 * rate sets come from a JSON string cached in PreferenceStore; a custom set comes from a
 * colon-separated string. The chosen set lives in currentRate, and loadRateFields turns it into
 * float fields at the start of each calculation. The forward pass writes per-item amounts into
 * detailData, which the list adapters show. The summary totals stay in fields that the calculate
 * button packs into an intent for WuXianResultActivity. The reverse pass leaves a pre-tax wage in
 * resultAmount, and the forward pass then runs on that wage.
 */
package com.ralbemex.tool;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbemex.adapter.DetailAdapter;
import com.ralbemex.chedai.R;
import com.ralbemex.data.WuXainCityRate;
import com.ralbemex.data.WuXainDetailDate;
import com.ralbemex.data.WuXianShowDate;
import com.ralbemex.ui.CaiyiSwitchTitle;
import com.ralbemex.ui.CityPickerDialog;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.util.PreferenceStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 五险一金计算器
 */
public class FragmentWuXian extends Fragment implements View.OnClickListener, Serializable {

    private int selectionIndex = 0;
    private TextView beforeMoneyButton, afterMoneyButton;
    /**
     * True when the input is a pre-tax wage, so the calculate button runs only the forward pass;
     * when false, the reverse pass runs first.
     */
    boolean beforeTaxMode = true;
    /**
     * Bracket values from the last forward pass; both are reset to 0 when the wage after personal
     * contributions is at or under the threshold.
     */
    private float quickDeduction;
    private float taxRate;
    private TextView cityText, inputMoney, rateText, formulaText, geshuiRateText, geshuiReduceText, geshuiText;
    private InnerListView detailListView;
    //计算结果
    private float resultAmount = 0, personalInsurance, taxAmount, netIncome, insuranceTotal;
    //基础比例
    private Float pensionPersonalRate, pensionCompanyRate;
    /**
     * Rates hold percentages as stored, e.g. 8 means 8%, and every use multiplies them by 0.01.
     * loadRateFields refills them from currentRate on each calculation.
     */
    private Float medicalPersonalRate, medicalCompanyRate, unemploymentCompanyRate, unemploymentPersonalRate;
    private Float injuryPersonalRate, injuryCompanyRate, maternityPersonalRate, maternityCompanyRate;
    private Float housingFundPersonalRate, housingFundCompanyRate;
    /**
     * Bounds the wage is clamped to before social insurance rates apply; housingBaseMin and
     * housingBaseMax do the same for the housing fund.
     */
    private float socialBaseMin, socialBaseMax;
    private Float housingBaseMin, housingBaseMax;
    //社保
    private float pensionPersonalAmount, pensionCompanyAmount, medicalPersonalAmount, medicalCompanyAmount;
    /**
     * Contribution amounts from the last forward pass, copied into detailData for display.
     */
    private float unemploymentPersonalAmount, unemploymentCompanyAmount, injuryPersonalAmount, injuryCompanyAmount;
    private float maternityPersonalAmount, maternityCompanyAmount;
    //公积金
    private float housingFundPersonalAmount, housingFundCompanyAmount;
    /**
     * Sum of all six personal rates as a fraction, housing fund included; the reverse pass
     * subtracts the housing share out again.
     */
    private float totalRate;
    private CityPickerDialog cityPicker;
    private ArrayList<String> cityNames;
    /**
     * Deducted from the wage after personal contributions before the brackets apply; at or below
     * it no tax is charged.
     */
    private static final Float taxThreshold = 3500f;
    private RateCallback rateCallback;
    private TextView insuranceTab, personMoneyTab;
    private LinearLayout personMoneyLayout;
    /**
     * City rate sets parsed from the cached JSON; loadRates rebuilds it, and it stays empty when
     * parsing fails.
     */
    private ArrayList<WuXainCityRate> rateList;
    private DetailAdapter detailAdapter;
    /**
     * The same object feeds the main list adapter, the rate dialog's adapter and the result
     * intent, so each calculation updates all of them.
     */
    private WuXainDetailDate detailData;
    /**
     * Rate set used by every calculation, chosen by city name, by a custom string or through
     * RateCallback.
     */
    private WuXainCityRate currentRate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wuxian, null);
        // Views must be bound first because initData writes to the list, the rate label and the
        // city label.
        bindViews(rootView);
        initData();
        rateCallback = new RateCallback();
        return rootView;
    }

    /**
     * Zeroes every amount so the list shows zeros before the first calculation, builds the picker,
     * loads cached rates and restores the city saved by onDestroyView.
     */
    private void initData() {
        detailData = new WuXainDetailDate();
        detailData.setPensionPersonal(0.0f);
        detailData.setPensionCompany(0.0f);
        detailData.setMedicalPersonal(0.0f);
        detailData.setMedicalCompany(0.0f);
        detailData.setUnemploymentPersonal(0.0f);
        detailData.setUnemploymentCompany(0.0f);
        detailData.setInjuryPersonal(0.0f);
        detailData.setInjuryCompany(0.0f);
        detailData.setMaternityPersonal(0.0f);
        detailData.setMaternityCompany(0.0f);
        detailData.setHousingFundPersonal(0.0f);
        detailData.setHousingFundCompany(0.0f);
        detailAdapter = new DetailAdapter(getActivity(), true, false, detailData);
        detailListView.setAdapter(detailAdapter);
        cityPicker = new CityPickerDialog(getActivity(), "选择缴存地", new CityPickListener());
        rateList = new ArrayList<>();
        // rateList is replaced only when the cached JSON parses with code 1; otherwise the empty
        // list created just above remains.
        loadRates();
        String savedCity = PreferenceStore.getInstance(getActivity()).getSelectedCity();
        Iterator<WuXainCityRate> iterator1 = rateList.iterator();
        // There is no break, so when names repeat the last matching entry wins; when nothing
        // matches, currentRate keeps its earlier value.
        while (iterator1.hasNext()) {
            WuXainCityRate item = iterator1.next();
            if (savedCity.equals(item.getCityName())) {
                currentRate = item;
            }
        }
        // A saved custom selection is rebuilt from the stored colon-separated string instead of
        // from the city list.
        if (savedCity.equals("自定义")) {
            String savedRate = PreferenceStore.getInstance(getActivity()).getCustomRate();
            fillCustomRate(savedRate);
        }
        rateText.setText(currentRate.getCityName() + "五险一金缴税比率");
        cityText.setText(currentRate.getCityName());
        cityNames = new ArrayList<>();
        // Index 0 is always the custom entry, followed by each city in rateList order, which
        // matches the index 0 check in CityPickListener.
        cityNames.add("自定义");
        Iterator<WuXainCityRate> iterator2 = rateList.iterator();
        while (iterator2.hasNext()) {
            WuXainCityRate item = iterator2.next();
            cityNames.add(item.getCityName());
        }
        cityPicker.setItems(cityNames);
    }

    // 自定义比例以":"分隔保存，依次为各项比例及基数上下限
    private void fillCustomRate(String saved) {
        // Limit -1 keeps trailing empty fields, so a string ending in empty values still yields
        // every slot; loadRateFields later reads an empty slot as 0. Slots 0 to 11 are personal
        // and company pairs for pension, medical, unemployment, injury, maternity and housing
        // fund, slots 12 and 13 the housing base min and max, and slots 14 and 15 the social base
        // min and max.
        String[] ss = saved.split(":", -1);
        if (currentRate == null) {
            // When a rate set is already selected, that same object is renamed and given the new
            // rate instead of being copied.
            currentRate = new WuXainCityRate();
        }
        currentRate.setCityName("自定义");
        WuXainCityRate.RateEntity rate = new WuXainCityRate.RateEntity();
        rate.setPensionPersonalRate(ss[0]);
        rate.setPensionCompanyRate(ss[1]);
        rate.setMedicalPersonalRate(ss[2]);
        rate.setMedicalCompanyRate(ss[3]);
        rate.setUnemploymentPersonalRate(ss[4]);
        rate.setUnemploymentCompanyRate(ss[5]);
        rate.setInjuryPersonalRate(ss[6]);
        rate.setInjuryCompanyRate(ss[7]);
        rate.setMaternityPersonalRate(ss[8]);
        rate.setMaternityCompanyRate(ss[9]);
        rate.setHousingFundPersonalRate(ss[10]);
        rate.setHousingFundCompanyRate(ss[11]);
        rate.setHousingBaseMin(ss[12]);
        rate.setHousingBaseMax(ss[13]);
        rate.setSocialBaseMin(ss[14]);
        rate.setSocialBaseMax(ss[15]);
        currentRate.setRate(rate);
    }

    private void loadRates() {
        String rateJson = PreferenceStore.getInstance(getActivity()).getCityRateJson();
        try {
            // Expects an object with an int "code" and a "data" array; Gson maps the array to a
            // list of WuXainCityRate through the type from CityRateListType.
            JSONObject json = new JSONObject(rateJson);
            int code = json.getInt("code");
            if (code == 1) {
                JSONArray dataArray = json.getJSONArray("data");
                rateList = new Gson().fromJson(dataArray.toString(), new CityRateListType(this).getType());
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the caller goes on with the list it set before
            // the call.
            e.printStackTrace();
        }
    }

    /**
     * Looks up views, wires click handlers and sets the starting state: before-tax mode
     * highlighted, insurance tab selected and the personal-income panel hidden.
     */
    private void bindViews(View rootView) {
        rootView.findViewById(R.id.header_back).setVisibility(View.GONE);
        CaiyiSwitchTitle switchTitle = (CaiyiSwitchTitle) rootView.findViewById(R.id.caiyi_title);
        ArrayList<String> tabList = new ArrayList<>();
        tabList.add("税前收入");
        tabList.add("税后收入");
        switchTitle.setTitles(tabList, new SwitchTitleListener(this));
        cityText = (TextView) rootView.findViewById(R.id.bystage_selectbank);
        detailListView = (InnerListView) rootView.findViewById(R.id.tab_listview);
        TextView titleText = (TextView) rootView.findViewById(R.id.header_title);
        insuranceTab = (TextView) rootView.findViewById(R.id.insurance);
        personMoneyTab = (TextView) rootView.findViewById(R.id.person_money);
        personMoneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_person_money);

        rootView.findViewById(R.id.bt_calculation).setOnClickListener(this);

        beforeMoneyButton = (TextView) rootView.findViewById(R.id.before_money);
        afterMoneyButton = (TextView) rootView.findViewById(R.id.after_money);
        rateText = (TextView) rootView.findViewById(R.id.tv_show_rate);
        inputMoney = (TextView) rootView.findViewById(R.id.input_money);
        inputMoney.addTextChangedListener(new DoubleZeroWatcher());
        formulaText = (TextView) rootView.findViewById(R.id.geshui_formula);
        geshuiRateText = (TextView) rootView.findViewById(R.id.geshui_rate);
        geshuiReduceText = (TextView) rootView.findViewById(R.id.geshui_reduce);
        geshuiText = (TextView) rootView.findViewById(R.id.geshui);

        beforeMoneyButton.setOnClickListener(this);
        afterMoneyButton.setOnClickListener(this);
        rateText.setOnClickListener(this);

        beforeMoneyButton.setBackgroundResource(R.drawable.bg_btn_red);
        afterMoneyButton.setBackgroundResource(R.drawable.bg_phone_input);
        beforeTaxMode = true;
        // Shows the saved city name at once; initData later overwrites it with currentRate's name.
        cityText.setText(PreferenceStore.getInstance(getActivity()).getSelectedCity());
        titleText.setText("五险一金计算器");
        cityText.setOnClickListener(this);
        insuranceTab.setOnClickListener(this);
        personMoneyTab.setOnClickListener(this);
        personMoneyLayout.setVisibility(View.GONE);
        insuranceTab.setBackgroundResource(R.drawable.corner_white_shape);
        insuranceTab.setTextColor(Color.BLACK);
        personMoneyTab.setTextColor(Color.GRAY);
        personMoneyTab.setBackgroundResource(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bystage_selectbank:
                cityPicker.showPicker();
                break;

            case R.id.before_money:
                beforeTaxMode = true;
                updateModeButtons(beforeTaxMode);
                break;

            case R.id.after_money:
                beforeTaxMode = false;
                updateModeButtons(beforeTaxMode);
                break;

            case R.id.bt_calculation:
                // Only empty input and the exact text "0" are rejected here; any other text goes
                // straight to Float.valueOf.
                String inputMoneys = inputMoney.getText().toString().trim();
                if (inputMoneys.equals("0") || inputMoneys.equals("")) {
                    Toast.makeText(getActivity(), "工资不能为0或者空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (beforeTaxMode) {
                    compute2ShuihouMoney(inputMoneys);// 税前工资计算税后工资
                } else {
                    // The forward pass then recomputes every amount, the bracket and netIncome
                    // from the derived pre-tax wage, so the result screen gets forward-pass
                    // numbers in both modes.
                    compute2ShuiQianMoney(inputMoneys);// 税后工资计算税前工资
                    compute2ShuihouMoney(String.valueOf(resultAmount));
                }
                // A net income at or below zero stops here without opening the result screen.
                if (netIncome <= 0) {
                    Toast.makeText(getActivity(), "不要玩我啦！！！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result screen gets the per-item amounts, the summary figures and the rate
                // set under these extra keys.
                Intent intent = new Intent(getActivity(), WuXianResultActivity.class);
                intent.putExtra("listViewDate", detailData);
                WuXianShowDate wuXianShowDate = new WuXianShowDate();
                wuXianShowDate.setPreTaxIncome(resultAmount);
                wuXianShowDate.setInsuranceTotal(insuranceTotal);
                wuXianShowDate.setTaxRate(taxRate);
                wuXianShowDate.setQuickDeduction(quickDeduction);
                wuXianShowDate.setPersonalInsurance(personalInsurance);
                wuXianShowDate.setTaxAmount(taxAmount);
                wuXianShowDate.setNetIncome(netIncome);
                intent.putExtra("wuXianShowDate", wuXianShowDate);
                intent.putExtra("mCurrnetCityRate", currentRate);
                getActivity().startActivity(intent);
                break;

            // The two tabs switch between the contribution list and the personal-income panel and
            // swap highlight and text colors.
            case R.id.insurance:
                personMoneyLayout.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
                insuranceTab.setBackgroundResource(R.drawable.corner_white_shape);
                personMoneyTab.setBackgroundResource(0);
                insuranceTab.setTextColor(Color.BLACK);
                personMoneyTab.setTextColor(Color.GRAY);
                break;

            case R.id.person_money:
                personMoneyLayout.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.GONE);
                insuranceTab.setBackgroundResource(0);
                personMoneyTab.setBackgroundResource(R.drawable.corner_white_shape);
                insuranceTab.setTextColor(Color.GRAY);
                personMoneyTab.setTextColor(Color.BLACK);
                break;

            case R.id.tv_show_rate:
                // Builds a dialog titled with the rate label's text that lists each rate of
                // currentRate with a percent sign.
                String title = rateText.getText().toString().trim();
                Dialog dialog = new Dialog(getActivity(), R.style.dialogTra);
                dialog.setCanceledOnTouchOutside(true);
                View mainView = View.inflate(getActivity(), R.layout.dialog_rate, null);
                TextView dialogTitle = (TextView) mainView.findViewById(R.id.dilog_title);
                dialogTitle.setText(title);
                TextView yangLaoPersonR = (TextView) mainView.findViewById(R.id.tv_show_person_yanglao);
                TextView yangLaoCompanyR = (TextView) mainView.findViewById(R.id.tv_show_com_yanglao);
                TextView yiLiaoPersonR = (TextView) mainView.findViewById(R.id.tv_show_person_yiliao);
                TextView yiLiaoCompanyR = (TextView) mainView.findViewById(R.id.tv_show_com_yiliao);
                TextView shiYePersonR = (TextView) mainView.findViewById(R.id.tv_show_person_shiye);
                TextView shiYeCompanyR = (TextView) mainView.findViewById(R.id.tv_show_com_shiye);
                TextView gongShangPersonR = (TextView) mainView.findViewById(R.id.tv_show_person_gongshang);
                TextView gongShangCompanyR = (TextView) mainView.findViewById(R.id.tv_show_com_gongshang);
                TextView shengYuPersonR = (TextView) mainView.findViewById(R.id.tv_show_person_shengyu);
                TextView shengYuCompanyR = (TextView) mainView.findViewById(R.id.tv_show_com_shengyu);
                TextView gongJJinPersonR = (TextView) mainView.findViewById(R.id.tv_show_person_gongjjjin);
                TextView gongJJinCompanyR = (TextView) mainView.findViewById(R.id.tv_show_com_gongjjjin);
                yangLaoPersonR.setText(currentRate.getRate().getPensionPersonalRate() + "%");
                yangLaoCompanyR.setText(currentRate.getRate().getPensionCompanyRate() + "%");
                yiLiaoPersonR.setText(currentRate.getRate().getMedicalPersonalRate() + "%");
                yiLiaoCompanyR.setText(currentRate.getRate().getMedicalCompanyRate() + "%");
                shiYePersonR.setText(currentRate.getRate().getUnemploymentPersonalRate() + "%");
                shiYeCompanyR.setText(currentRate.getRate().getUnemploymentCompanyRate() + "%");
                gongShangPersonR.setText(currentRate.getRate().getInjuryPersonalRate() + "%");
                gongShangCompanyR.setText(currentRate.getRate().getInjuryCompanyRate() + "%");
                shengYuPersonR.setText(currentRate.getRate().getMaternityPersonalRate() + "%");
                shengYuCompanyR.setText(currentRate.getRate().getMaternityCompanyRate() + "%");
                gongJJinPersonR.setText(currentRate.getRate().getHousingFundPersonalRate() + "%");
                gongJJinCompanyR.setText(currentRate.getRate().getHousingFundCompanyRate() + "%");
                ListView dialogListView = (ListView) mainView.findViewById(R.id.dialog_list_rate);
                // This adapter reads the same detailData, so the dialog shows the amounts from the
                // last calculation, or zeros before any.
                DetailAdapter dialogAdapter = new DetailAdapter(getActivity(), false, false, detailData);
                dialogListView.setAdapter(dialogAdapter);
                dialog.setContentView(mainView);
                dialog.show();
                break;
        }
    }


    /*由税后工资反推缴纳个税前的工资（未计五险一金） */
    private float compute2ShuihouCeil(float money) {
        // Undoes the tax within each bracket: if net = t - ((t - 3500) * r - q), then t = (net - q
        // - 3500 * r) / (1 - r), which is what each step computes, e.g. 105 = 3500 * 0.03 and 455
        // = 105 + 350. A candidate is kept only if it lands in its own bracket's range; otherwise
        // the next bracket is tried.
        float t = 0;
        // At or below the threshold no tax applies, so the amount before tax equals the net.
        if (money <= taxThreshold) {
            t = money;
        } else {
            // Example: a net of 5000 gives (5000 - 105) / 0.97 ≈ 5046.4, which is above 5000 and
            // outside this range; the next step gives (5000 - 455) / 0.9 = 5050, inside (5000,
            // 8000], and 5050 minus its tax of 50 is 5000.
            t = (money - 105f) / 0.97f;
            if (t > taxThreshold && t <= taxThreshold + 1500f) {// 第二档
            } else {
                t = (money - 105f - 350f) / 0.9f;
                if (t > taxThreshold + 1500f && t <= taxThreshold + 4500f) {// 第三档
                } else {
                    t = (money - 555f - 700f) / 0.8f;
                    if (t > taxThreshold + 4500f && t <= taxThreshold + 9000f) {// 第四档
                    } else {
                        t = (money - 1005f - 875f) / 0.75f;
                        if (t > taxThreshold + 9000f && t <= taxThreshold + 35000f) {// 第五档
                        } else {
                            t = (money - 2755f - 1050f) / 0.7f;
                            if (t > taxThreshold + 35000f && t <= taxThreshold + 55000f) {
                            } else {
                                t = (money - 5505f - 1225f) / 0.65f;
                                if (t > taxThreshold + 55000f && t <= taxThreshold + 80000f) {
                                } else {
                                    t = (money - 13505f - 1575f) / 0.55f;
                                    if (t > taxThreshold + 80000f) {
                                    } else {
                                        // If no bracket fits, 0 is returned.
                                        t = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return t;
    }

    /*已知税后工资，计算税前工资 */
    private void compute2ShuiQianMoney(String shuiHou) {
        // Each flag is set to 1 when the housing fund has the lower or equal minimum or maximum
        // base; the flags choose which base follows the wage in the two middle intervals.
        int housingMaxLower = 0, housingMinLower = 0;

        final float higherMinBase, higherMaxBase, lowerMinBase, lowerMaxBase;
        float rateFormula;

        loadRateFields();
        // t is the wage after personal contributions but before tax; the rest solves W = t +
        // contributions(W), where each base is W clamped to its own range.
        float t = compute2ShuihouCeil(Float.valueOf(shuiHou));
        System.out.println("===shuiQianMoney=000=" + t);
        // The two minimum bases and the two maximum bases, each pair in order, bound the five cases.
        higherMinBase = Math.max(socialBaseMin, housingBaseMin);
        lowerMinBase = Math.min(socialBaseMin, housingBaseMin);
        // Equal minimums also set the flag, because the comparison is then true for the housing
        // value.
        if (lowerMinBase == housingBaseMin) {
            housingMinLower = 1;
        }
        higherMaxBase = Math.max(socialBaseMax, housingBaseMax);
        lowerMaxBase = Math.min(socialBaseMax, housingBaseMax);
        if (lowerMaxBase == housingBaseMax) {
            housingMaxLower = 1;
        }

        // 除公积金个人部分以外的个人缴费比率
        rateFormula = (totalRate) - (housingFundPersonalRate * 0.01f);
        // 社保与公积金都按最低基数缴纳
        resultAmount = socialBaseMin * rateFormula + t + housingFundPersonalRate * 0.01f * housingBaseMin;
        // Example: socialBaseMin 3000, housingBaseMin 2000, rateFormula 0.105, housing rate 12 and
        // t 4000 give 315 + 4000 + 240 = 4555, which is above lowerMinBase 2000, so the next
        // interval is tried.
        if (resultAmount <= lowerMinBase) {
            System.out.println("=shuiQianMoney=1=" + resultAmount);
        } else {
            // In this interval the housing base follows W while the social base stays at its
            // minimum, so W = (socialMin*rf + t) / (1 - hf). When the two minimums are equal, this
            // interval is empty.
            if (housingMinLower == 1) {// 公积金一档
                resultAmount = (socialBaseMin * rateFormula + t)
                        / (1 - housingFundPersonalRate * 0.01f);
            } else {
                // Here the social base has the lower minimum, so it follows W while the housing
                // base stays at its minimum: W = (hf * housingMin + t) / (1 - rf).
                resultAmount = (housingFundPersonalRate * 0.01f * housingBaseMin + t)
                        / (1 - rateFormula);
            }
            if (resultAmount > lowerMinBase && resultAmount <= higherMinBase) {
                System.out.println("shuiQianMoney=2=" + resultAmount);
            } else {
                // 如果结果不合法，以大的为基础计算
                resultAmount = t / (1 - rateFormula - housingFundPersonalRate * 0.01f);
                if (resultAmount > higherMinBase && resultAmount <= lowerMaxBase) {
                    System.out.println("shuiQianMoney=3=" + resultAmount);
                } else {
                    // Above the lower maximum the housing base is capped and the social base still
                    // follows W.
                    if (housingMaxLower == 1) {// 公积金二档
                        resultAmount = (housingFundPersonalRate * 0.01f * housingBaseMax + t)
                                / (1 - rateFormula);
                    } else {
                        // Here the social base has the lower maximum, so it is capped while the
                        // housing base follows W.
                        resultAmount = (socialBaseMax * rateFormula + t)
                                / (1 - housingFundPersonalRate * 0.01f);
                    }
                    if (resultAmount > lowerMaxBase && resultAmount <= higherMaxBase) {
                        System.out.println("shuiQianMoney=4=" + resultAmount);
                    } else {
                        // 如果结果不合法 继续尝试
                        resultAmount = socialBaseMax * rateFormula + t + housingFundPersonalRate * 0.01f * housingBaseMax;
                        if (resultAmount > higherMaxBase) {
                            System.out.println("shuiQianMoney=5=" + resultAmount);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forward pass from a pre-tax wage: clamps the wage to each base range, computes every
     * contribution, subtracts personal contributions and tax, and stores the totals in the summary
     * fields.
     */
    private void compute2ShuihouMoney(String shuiQian) {
        loadRateFields();
        float workMoney = 0;
        // Example: with a housing range of 2000 to 20000, a wage of 1500 uses 2000, 10000 uses
        // 10000 and 25000 uses 20000.
        if (Float.valueOf(shuiQian) > housingBaseMin) {// 基数大于最小基数
            if (Float.valueOf(shuiQian) >= housingBaseMax) {
                workMoney = housingBaseMax;
            } else {
                workMoney = Float.valueOf(shuiQian);
            }
        } else {
            workMoney = housingBaseMin;
        }
        // Housing amounts must be set before computeInsuranceDetails, which copies them into
        // detailData along with the social amounts.
        housingFundPersonalAmount = housingFundPersonalRate * workMoney * 0.01f;
        housingFundCompanyAmount = workMoney
                * housingFundCompanyRate * 0.01f;
        computeInsuranceDetails(shuiQian);
        // Only personal contributions are summed. This is the amount subtracted before tax.
        insuranceTotal = pensionPersonalAmount + medicalPersonalAmount
                + unemploymentPersonalAmount + injuryPersonalAmount
                + maternityPersonalAmount + housingFundPersonalAmount;
        float t;
        // At or below the threshold, tax is 0 and the bracket fields are reset, so bracket values
        // from an earlier run are not passed on.
        if (Float.valueOf(shuiQian) - insuranceTotal <= taxThreshold) {
            t = 0;
            taxRate = 0;
            quickDeduction = 0;
        } else {
            t = compute2ShuiHou(Float.valueOf(shuiQian), insuranceTotal);
        }
        // Example: a wage of 10000 with 2000 of personal contributions gives taxable 4500, the 10%
        // bracket with 105 deducted, tax 345 and net 7655.
        float shuihouMoney = Float.valueOf(shuiQian) - insuranceTotal - t;
        personalInsurance = insuranceTotal;
        taxAmount = t;
        netIncome = shuihouMoney;
        // resultAmount ends as the pre-tax wage in both modes.
        resultAmount = Float.valueOf(shuiQian);
    }

    /**
     * Clamps the wage to the social base range, computes the five social items for both sides,
     * then pushes these and the housing amounts into detailData and refreshes the main list.
     */
    private void computeInsuranceDetails(String workStr) {
        float workMoney = 0;
        if (Float.valueOf(workStr) > socialBaseMin) {// 基数大于最小基数
            if (Float.valueOf(workStr) >= socialBaseMax) {
                workMoney = socialBaseMax;
            } else {
                workMoney = Float.valueOf(workStr);
            }
        } else {
            workMoney = socialBaseMin;
        }
        pensionPersonalAmount = pensionPersonalRate * workMoney * 0.01f;
        pensionCompanyAmount = pensionCompanyRate * workMoney * 0.01f;
        medicalPersonalAmount = medicalPersonalRate * workMoney * 0.01f;
        medicalCompanyAmount = medicalCompanyRate * workMoney * 0.01f;
        unemploymentPersonalAmount = unemploymentPersonalRate * workMoney
                * 0.01f;
        unemploymentCompanyAmount = unemploymentCompanyRate * workMoney * 0.01f;
        injuryPersonalAmount = injuryPersonalRate * workMoney * 0.01f;
        injuryCompanyAmount = injuryCompanyRate * workMoney * 0.01f;
        maternityPersonalAmount = maternityPersonalRate * workMoney * 0.01f;
        maternityCompanyAmount = workMoney * maternityCompanyRate * 0.01f;

        detailData.setPensionPersonal(pensionPersonalAmount);
        detailData.setPensionCompany(pensionCompanyAmount);
        detailData.setMedicalPersonal(medicalPersonalAmount);
        detailData.setMedicalCompany(medicalCompanyAmount);
        detailData.setUnemploymentPersonal(unemploymentPersonalAmount);
        detailData.setUnemploymentCompany(unemploymentCompanyAmount);
        detailData.setInjuryPersonal(injuryPersonalAmount);
        detailData.setInjuryCompany(injuryCompanyAmount);
        detailData.setMaternityPersonal(maternityPersonalAmount);
        detailData.setMaternityCompany(maternityCompanyAmount);
        detailData.setHousingFundPersonal(housingFundPersonalAmount);
        detailData.setHousingFundCompany(housingFundCompanyAmount);

        // Only the main adapter is notified here; the rate dialog builds its own adapter each time
        // it opens.
        detailAdapter.notifyDataSetChanged();
    }

    /**
     * Copies currentRate's string values into the float fields. An empty string counts as 0, and
     * any other value must parse as a float. Both passes call this first, so a rate set picked
     * since the last calculation takes effect.
     */
    private void loadRateFields() {
        pensionPersonalRate = Float.valueOf(currentRate.getRate().getPensionPersonalRate().equals("") ? "0"
                : currentRate.getRate().getPensionPersonalRate());
        pensionCompanyRate = Float.valueOf(currentRate.getRate().getPensionCompanyRate().equals("") ? "0"
                : currentRate.getRate().getPensionCompanyRate());
        medicalPersonalRate = Float.valueOf(currentRate.getRate().getMedicalPersonalRate().equals("") ? "0"
                : currentRate.getRate().getMedicalPersonalRate());
        medicalCompanyRate = Float.valueOf(currentRate.getRate().getMedicalCompanyRate().equals("") ? "0"
                : currentRate.getRate().getMedicalCompanyRate());
        unemploymentPersonalRate = Float.valueOf(currentRate.getRate().getUnemploymentPersonalRate().equals("") ? "0"
                : currentRate.getRate().getUnemploymentPersonalRate());
        unemploymentCompanyRate = Float.valueOf(currentRate.getRate().getUnemploymentCompanyRate().equals("") ? "0"
                : currentRate.getRate().getUnemploymentCompanyRate());
        injuryPersonalRate = Float.valueOf(currentRate.getRate().getInjuryPersonalRate().equals("") ? "0" : currentRate
                .getRate().getInjuryPersonalRate());
        injuryCompanyRate = Float.valueOf(currentRate.getRate().getInjuryCompanyRate().equals("") ? "0"
                : currentRate.getRate().getInjuryCompanyRate());
        maternityPersonalRate = Float.valueOf(currentRate.getRate().getMaternityPersonalRate().equals("") ? "0" : currentRate
                .getRate().getMaternityPersonalRate());
        maternityCompanyRate = Float.valueOf(currentRate.getRate().getMaternityCompanyRate().equals("") ? "0"
                : currentRate.getRate().getMaternityCompanyRate());
        housingFundPersonalRate = Float.valueOf(currentRate.getRate().getHousingFundPersonalRate().equals("") ? "0"
                : currentRate.getRate().getHousingFundPersonalRate());
        housingFundCompanyRate = Float.valueOf(currentRate.getRate().getHousingFundCompanyRate().equals("") ? "0"
                : currentRate.getRate().getHousingFundCompanyRate());
        socialBaseMin = Float.valueOf(currentRate.getRate().getSocialBaseMin().equals("") ? "0" : currentRate
                .getRate().getSocialBaseMin());
        socialBaseMax = Float.valueOf(currentRate.getRate().getSocialBaseMax().equals("") ? "0" : currentRate
                .getRate().getSocialBaseMax());
        housingBaseMin = Float.valueOf(currentRate.getRate().getHousingBaseMin().equals("") ? "0" : currentRate
                .getRate().getHousingBaseMin());
        housingBaseMax = Float.valueOf(currentRate.getRate().getHousingBaseMax().equals("") ? "0" : currentRate
                .getRate().getHousingBaseMax());

        // Example: personal rates 8, 2, 0.5, 0, 0 and 12 give 22.5 * 0.01 = 0.225.
        totalRate = (pensionPersonalRate + medicalPersonalRate + unemploymentPersonalRate
                + injuryPersonalRate + maternityPersonalRate + housingFundPersonalRate) * 0.01f;
    }

    /*计算个人所得税，减去的是社保的那个数字*/
    private float compute2ShuiHou(Float workWage, float deduct) {
        // The only caller runs this when wage minus deduct exceeds the threshold, so taxableIncome
        // is positive here.
        float taxableIncome = workWage - deduct - taxThreshold;// 全部工资-社保-3500
        taxRate = 0;
        quickDeduction = 0;
        if (taxableIncome <= 1500) {// 0-1500
            taxRate = 0.03f;
            quickDeduction = 0f;
        } else if (taxableIncome > 1500 && taxableIncome <= 4500) {// 1500-4500
            taxRate = 0.1f;
            quickDeduction = 105;
        } else if (taxableIncome > 4500 && taxableIncome <= 9000) {// 4500-9000
            taxRate = 0.2f;
            quickDeduction = 555;
        } else if (taxableIncome > 9000 && taxableIncome <= 35000) {// 9000-35000
            taxRate = 0.25f;
            quickDeduction = 1005;
        } else if (taxableIncome > 35000 && taxableIncome <= 55000) {// 35000-55000
            taxRate = 0.3f;
            quickDeduction = 2755;
        } else if (taxableIncome > 55000 && taxableIncome <= 80000) {// 55000-80000
            taxRate = 0.35f;
            quickDeduction = 5505;
        } else {
            taxRate = 0.45f;
            quickDeduction = 13505;
        }
        // Quick deduction formula, tax = taxable * rate - deduction; e.g. taxable 4500 gives 4500
        // * 0.1 - 105 = 345.
        return taxableIncome * taxRate - quickDeduction;
    }

    /**
     * A red background marks the active mode button, and the input style marks the other one.
     */
    void updateModeButtons(boolean beforeTax) {
        beforeMoneyButton.setBackgroundResource(beforeTax ? R.drawable.bg_btn_red : R.drawable.bg_phone_input);
        afterMoneyButton.setBackgroundResource(!beforeTax ? R.drawable.bg_btn_red : R.drawable.bg_phone_input);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The city label is saved on the way out, and initData reads it back as the selected city
        // next time.
        PreferenceStore.getInstance(getActivity()).setSelectedCity(cityText.getText().toString().trim());
    }

    /**
     * Being an inner class, setCurrentRate writes this fragment's currentRate and labels. It is
     * Serializable and is handed to the custom-city screen through a static setter, so that screen
     * can push a new rate set back here.
     */
    public class RateCallback implements Serializable {

        public void setCurrentRate(WuXainCityRate rate) {
            currentRate = rate;
            cityText.setText(currentRate.getCityName());
            rateText.setText(currentRate.getCityName() + "五险一金缴税比率");
        }
    }

    /**
     * Index 0 is the custom entry; any other index is resolved by name against a freshly reloaded
     * rateList.
     */
    class CityPickListener implements CityPickerDialog.ItemSelectListener {

        @Override
        public void onItemSelected(int index) {
            String cityname = cityNames.get(index);
            if (index == 0) {
                // A stored custom string is loaded into currentRate first, so the custom screen
                // opens with it; with none stored, the current rate set is sent as it is.
                String tempRate = PreferenceStore.getInstance(getActivity()).getCustomRate();
                if (!tempRate.equals("")) {
                    fillCustomRate(tempRate);
                }
                Intent intent = new Intent(getActivity(), CustomCityActivity.class);
                intent.putExtra("currentCtyDate", currentRate);
                CustomCityActivity.setRateCallback(new RateCallback());
                startActivity(intent);
            } else {
                // Rates are reloaded from the cache on each pick, and with no matching name
                // currentRate stays as it was.
                rateList = new ArrayList<WuXainCityRate>();
                loadRates();
                Iterator<WuXainCityRate> iterator = rateList.iterator();
                while (iterator.hasNext()) {
                    WuXainCityRate item = iterator.next();
                    if (cityname.equals(item.getCityName())) {
                        currentRate = item;
                    }
                }
                cityText.setText(currentRate.getCityName());
                rateText.setText(currentRate.getCityName() + "五险一金缴税比率");
            }
        }
    }

    /**
     * Clears the field when its whole text is exactly "00"; a single "0" stays and is caught by
     * the calculate button's check.
     */
    class DoubleZeroWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("00")) {
                s.clear();
            }
        }
    }
}
