/*
 * Drives the calculator tab of MainActivity through its own views and reads each result from the
 * intent that the calculate button starts. Each test first calls openCalculator, which can seed a
 * custom rate string and city in PreferenceStore and then opens a fresh activity into main. Each
 * calc consumes one started intent, so results never leak between calls, and null means no result
 * page was started. The persistence tests leave through the credit tab and reopen with null, so
 * the saved preferences are read back.
 */
package com.ralbemex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbemex.chedai.R;
import com.ralbemex.data.WuXianShowDate;
import com.ralbemex.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 五险一金 calculator as the launcher hosts it. */
@RunWith(RobolectricTestRunner.class)
public class WuXianTest extends AppTestSupport {

    private MainActivity main;

    /** Opens the launcher's second tab, with the custom city selected when rates are given. */
    private void openCalculator(String customRate) {
        // With null the store is left as earlier steps of the same test left it, which the
        // custom-rate test relies on when it reopens.
        if (customRate != null) {
            PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
            store.setCustomRate(customRate);
            store.setSelectedCity("自定义");
        }
        main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_wuxian).performClick();
        // Idling the main looper runs whatever the tab click posted before any view is read.
        shadowOf(main.getMainLooper()).idle();
    }

    /** Calculates in the given mode; null when no result page opened. */
    private WuXianShowDate calc(boolean beforeTax, String input) {
        // The mode button is clicked on every call, so an earlier calculation's mode never carries
        // over.
        main.findViewById(beforeTax ? R.id.before_money : R.id.after_money).performClick();
        type(main, R.id.input_money, input);
        main.findViewById(R.id.bt_calculation).performClick();
        Intent result = shadowOf(main).getNextStartedActivity();
        return result == null ? null : (WuXianShowDate) result.getSerializableExtra("wuXianShowDate");
    }

    @Test
    public void preTaxWageGivesTheNetOnTheResultPage() {
        openCalculator(null);
        assertEquals("五险一金计算器", text(main, R.id.header_title));
        assertFalse(shown(main, R.id.header_back));
        assertEquals("北京", text(main, R.id.bystage_selectbank));
        type(main, R.id.input_money, "10000");
        main.findViewById(R.id.bt_calculation).performClick();
        WuXianResultActivity result = awaitNextNow(WuXianResultActivity.class);
        String page = allText(result.getWindow().getDecorView());
        // Worked: 10000 minus 2220 insurance (22.2%) minus the 3500 allowance leaves 4280, taxed
        // at 10% less 105 = 323, so the net is 10000 - 2220 - 323 = 7457.
        for (String line : new String[]{"缴存地：北京", "税前工资：10000.00", "个人缴纳五险一金：2220.00", "个人所得税：323.00",
                "税率：10%", "速算扣除数：105", "税后工资：7457.00"}) {
            assertTrue(line + " in " + page, page.contains(line));
        }
        ListView list = (ListView) result.findViewById(R.id.result_list);
        // Row 1 is 养老 at 800 (8% of 10000) then 1900; row 6 is 公积金 at 12% in both columns.
        assertEquals("养老\n800.00\n1900.00\n", allText(list.getAdapter().getView(1, null, list)));
        assertEquals("公积金\n1200.00\n1200.00\n", allText(list.getAdapter().getView(6, null, list)));
    }

    /**
     * Nothing is awaited: the result page is built straight from the intent the calculate click
     * started.
     */
    private WuXianResultActivity awaitNextNow(Class<WuXianResultActivity> type) {
        return open(type, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void wrongInputsGiveTheirToasts() {
        openCalculator(null);
        // A zero and an empty field give the same toast; 1 passes that check but is turned away
        // with its own message.
        for (String input : new String[]{"0", ""}) {
            assertNull(calc(true, input));
            assertEquals("工资不能为0或者空", ShadowToast.getTextOfLatestToast());
        }
        assertNull(calc(true, "1"));
        assertEquals("不要玩我啦！！！", ShadowToast.getTextOfLatestToast());
        type(main, R.id.input_money, "00");
        assertEquals("", text(main, R.id.input_money));
    }

    @Test
    public void wageAboveTheBasesIsChargedOnTheMaximum() {
        openCalculator(null);
        // 30000 lies above the 21258 maximum, so the 22.2% share is taken on 21258, about 4719.28.
        assertEquals(21258 * 0.222f, calc(true, "30000").getPersonalInsurance(), 0.01f);
        assertEquals(calc(true, "21258").getPersonalInsurance(), calc(true, "50000").getPersonalInsurance(), 0f);
        // Below both minimums each part uses its own floor: housing 12% of 1720 = 206.40 plus
        // social 10.2% of 2834 = 289.07, 495.47 in all.
        assertEquals(1720 * 0.12f + 2834 * 0.102f, calc(true, "1000").getPersonalInsurance(), 0.01f);
    }

    @Test
    public void taxBracketsAtTheirEdges() {
        // All sixteen fields zero means no insurance, so the tax falls on the wage alone.
        openCalculator("0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0");
        // Rows are wage, tax, rate. 5000 leaves 1500 taxable at 3% = 45; one more gives 1501 at
        // 10% less 105 = 45.10; 83510 leaves 80010, past 80000, at 45% less 13505.
        float[][] cases = {{3500, 0, 0}, {5000, 45, 0.03f}, {5001, 150.1f - 105, 0.1f}, {8000, 345, 0.1f},
                {12500, 1245, 0.2f}, {38500, 7745, 0.25f}, {58500, 13745, 0.3f}, {83500, 22495, 0.35f},
                {83510, 80010 * 0.45f - 13505, 0.45f}};
        for (float[] c : cases) {
            WuXianShowDate show = calc(true, String.valueOf((int) c[0]));
            assertEquals("tax of " + c[0], c[1], show.getTaxAmount(), 0.01f);
            assertEquals("net of " + c[0], c[0] - c[1], show.getNetIncome(), 0.01f);
            if (c[2] > 0) {
                assertEquals("rate of " + c[0], c[2], show.getTaxRate(), 0f);
            }
        }
    }

    /** Each net of the wages, turned back, gives the wage. */
    private void assertInverts(float... wages) {
        for (float wage : wages) {
            // String.valueOf gives text like 1500.0, so the field takes decimals; the 0.05
            // tolerance absorbs rounding of the net.
            float net = calc(true, String.valueOf(wage)).getNetIncome();
            assertEquals("wage " + wage, wage, calc(false, String.valueOf(net)).getPreTaxIncome(), 0.05f);
        }
    }

    @Test
    public void netWageInvertsInEachCase() {
        // housing minimum and maximum the lower ones: at both minimums, housing following, both
        // following, above both maximums, in every tax bracket
        openCalculator(null);
        assertInverts(1500, 2000, 4000, 6000, 10000, 16000, 30000, 50000, 70000, 130000);
        // social minimum and maximum the lower ones: social following, then social capped
        openCalculator("8:20:2:10:0.5:1:0.2:0.5:0.5:0.8:10:10:4000:25000:3000:15000");
        assertInverts(2000, 3500, 10000, 20000, 30000);
        // housing maximum the lower one
        openCalculator("8:20:2:10:0.5:1:0.2:0.5:0.5:0.8:10:10:2000:12000:3000:15000");
        // 13000 lies between the housing cap 12000 and the social cap 15000.
        assertInverts(13000);
    }

    @Test
    public void pickedCityChangesTheRatesAndIsSavedOnLeaving() {
        openCalculator(null);
        main.findViewById(R.id.bystage_selectbank).performClick();
        // Item 2 is 上海; 20000 is above its 17817 cap, so the 17.5% share is taken on 17817.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("上海", text(main, R.id.bystage_selectbank));
        assertEquals("上海五险一金缴税比率", text(main, R.id.tv_show_rate));
        assertEquals(17817 * 0.175f, calc(true, "20000").getPersonalInsurance(), 0.01f);
        main.findViewById(R.id.tv_show_rate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("上海五险一金缴税比率", ((android.widget.TextView) dialog.findViewById(R.id.dilog_title)).getText().toString());
        assertEquals("7%", ((android.widget.TextView) dialog.findViewById(R.id.tv_show_person_gongjjjin)).getText().toString());
        // the panel tabs switch
        main.findViewById(R.id.person_money).performClick();
        assertTrue(shown(main, R.id.ll_person_money));
        assertFalse(shown(main, R.id.tab_listview));
        main.findViewById(R.id.insurance).performClick();
        assertTrue(shown(main, R.id.tab_listview));
        main.findViewById(R.id.tab_credit).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals("上海", PreferenceStore.getInstance(main).getSelectedCity());
    }

    @Test
    public void customRatesAreSavedAndUsedAgainAfterAStart() {
        openCalculator(null);
        main.findViewById(R.id.bystage_selectbank).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        CustomCityActivity custom = open(CustomCityActivity.class, shadowOf(main).getNextStartedActivity());
        LinearLayout fields = (LinearLayout) custom.findViewById(R.id.rate_fields);
        // Value k of the rate string sits in child 2k-1, so child 21 is the 11th value and child
        // 31 the 16th, saved as 0 when blank.
        assertEquals("8", ((EditText) fields.getChildAt(1)).getText().toString());
        ((EditText) fields.getChildAt(21)).setText("5");
        ((EditText) fields.getChildAt(31)).setText("");
        custom.findViewById(R.id.save_btn).performClick();
        assertTrue(custom.isFinishing());
        assertEquals("8:19:2:10:0.2:0.8:0:0.4:0:0.8:5:12:1720:21258:2834:0",
                PreferenceStore.getInstance(main).getCustomRate());
        assertEquals("自定义", text(main, R.id.bystage_selectbank));
        // With the social maximum at 0 the social shares come to nothing, leaving housing at 5% of
        // 10000 = 500.
        assertEquals(500, calc(true, "10000").getPersonalInsurance(), 0.01f);
        main.findViewById(R.id.tab_credit).performClick();
        openCalculator(null);
        assertEquals("自定义", text(main, R.id.bystage_selectbank));
        assertEquals(500, calc(true, "10000").getPersonalInsurance(), 0.01f);
        // a blank last field reads as 0 too
        openCalculator("8:19:2:10:0.2:0.8:0:0.4:0:0.8:5:12:1720:21258:2834:");
        assertEquals(500, calc(true, "10000").getPersonalInsurance(), 0.01f);
    }
}
