/*
 * Builds a fixed-size payment dialog entirely in code, showing a product name, version text, a
 * price and a choice between two payment methods, then hands the user's decision to a
 * DialogCallBack. The constructor only stores the order data and computes globalScale once.
 * onCreate later builds the layout through the add*View helpers in top-to-bottom order, and every
 * dimension passes through getScaleSize so the whole dialog grows or shrinks together. The two
 * selector buttons keep their state in view tags, which onClick reads and updates. On pay, the
 * chosen method goes to the callback and is stored in SharedPreferences so the next dialog
 * preselects it.
 */
package cn.selsatra.pay.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selsatra.pay.PayManager;
import cn.selsatra.pay.R;

import java.util.Map;

/**
 * Acts as the click listener for every button it creates; onClick tells them apart by their
 * tag_type tag rather than by view identity.
 */
public class SelectDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Reference design values: a dialog of DEFAULT_DIALOG_DIP_WIDTH by DEFAULT_DIALOG_DIP_HEIGHT
     * dips is taken as correct on a 1920 by 1080 pixel screen at density 2.75, and
     * calculateGlobalScale measures the real screen against these numbers.
     */
    private static final float DEFAULT_DENSITY = 2.75f;
    private static final float DEFAULT_DEVICE_PIXEL_WIDTH = 1920f;
    private static final float DEFAULT_DEVICE_PIXEL_HEIGHT = 1080f;
    private static final float DEFAULT_DIALOG_DIP_WIDTH = 387f;
    private static final float DEFAULT_DIALOG_DIP_HEIGHT = 306f;
    /**
     * SharedPreferences file in which the last chosen payment method is kept under the key
     * payType.
     */
    private static final String FILE_NAME = "SelsatraSetting";
    private static final int BLACK = Color.argb(255,53,61,68);
    private static final int GRAY_BG = Color.argb(255,242, 243, 247);
    private static final int WHITE = Color.argb(255,253,253,254);
    private static final int GRAY_LINE = Color.argb(255,211,211,211);
    private static final int GRAY_FONT = Color.argb(255,144,144,144);


    /**
     * Multiplier applied to every design dip size before conversion; it is set once from the
     * constructor and keeps the value 1.0 only until calculateGlobalScale returns.
     */
    private float globalScale = 1.0f;
    /**
     * Both selector buttons are created in addPayTypesView and read again in onClick, so they are
     * null until onCreate has run.
     */
    private ImageButton alipayBtn;
    private ImageButton wxpayBtn;
    private String productName;
    private String price;
    private DialogCallBack callBack = null;
    /**
     * The constructor always overwrites this default with its versionName argument, even when that
     * argument is null.
     */
    private String versionName = "1.0.0";
    private String orderId;
    private Map<String, String> extra;
    private String createOrderUrl;


    /**
     * calculateGlobalScale must run here, before onCreate, because every size computed while
     * building the layout depends on globalScale; orderId, price, createOrderUrl and extra are
     * stored as given and passed back unchanged through OnPay.
     */
    public SelectDialog(Context context, DialogCallBack callBack, String orderId, String productName, String price, String createOrderUrl, Map<String, String> extra, String versionName) {
        super(context);
        calculateGlobalScale();
        this.callBack = callBack;
        this.productName = productName;
        this.price = price;
        this.versionName = versionName;
        this.orderId = orderId;
        this.extra = extra;
        this.createOrderUrl = createOrderUrl;
    }

    /**
     * Compares the real pixel size with the 1920 by 1080 reference and keeps the smaller-fitting
     * ratio, so the dialog is scaled by the dimension that would otherwise overflow.
     */
    private void calculateGlobalScale() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        float density = outMetrics.density;

        float widthRate = widthPixels / DEFAULT_DEVICE_PIXEL_WIDTH;
        float heightRate = heightPixels / DEFAULT_DEVICE_PIXEL_HEIGHT;

        // 宽度比例较大时按高度比例缩放，否则按宽度比例并结合屏幕密度缩放
        float rate;
        // Example: a 2400 by 1080 screen gives widthRate 1.25 and heightRate 1.0, so rate is 1.0;
        // a 1080 by 1920 screen at density 2.75 gives widthRate 0.5625 and heightRate about 1.78,
        // so rate is 0.5625 times 2.75/2.75, which is 0.5625. Equal ratios take the width branch.
        if (widthRate > heightRate) {
            rate = heightRate;
        } else {
            // Only the width branch corrects for density: at density 3.5 the 0.5625 above becomes
            // 0.5625 times 2.75/3.5, about 0.44.
            rate = widthRate * (DEFAULT_DENSITY / density);
        }
        globalScale = rate;
    }

    /**
     * Multiplies a design size by globalScale and passes the product to Util.dip2px; for example
     * size 30 with globalScale 0.5 is passed on as 15.
     */
    private int getScaleSize(int size) {
        return Util.dip2px(getContext(), size * globalScale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();

        LinearLayout rootView = new LinearLayout(context);
        // The casts turn 387f and 306f into ints before scaling, and the same width and height are
        // reused for the window below.
        int width = getScaleSize((int) DEFAULT_DIALOG_DIP_WIDTH);
        int height = getScaleSize((int) DEFAULT_DIALOG_DIP_HEIGHT);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(width, height);
        rootParams.gravity = Gravity.CENTER;
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(rootParams);
        GradientDrawable background = new GradientDrawable();
        background.setColor(WHITE);
        background.setCornerRadius(getScaleSize(5));
        // The white rounded background belongs to the root view, so the corner radius scales with
        // the rest of the layout.
        rootView.setBackgroundDrawable(background);

        // 标题支付信息
        addTitleView(rootView);

        // 显示金额数
        addPriceView(rootView);

        // 支付方式
        addPayTypesView(rootView);

        // 确认支付按钮
        addPayButtonView(rootView);

        // The content view must be set before the window attributes are changed below.
        setContentView(rootView);

        // The window is given the same scaled width and height as the root view; otherwise it
        // keeps the size AlertDialog gives it rather than the computed one.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);
    }

    private void addTitleView(LinearLayout rootView) {
        Context context = getContext();
        RelativeLayout containerView = new RelativeLayout(context);
        LinearLayout.LayoutParams containerViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(containerViewParams);
        int padding = getScaleSize(5);
        containerView.setPadding(padding, padding, padding, padding);

        ImageButton closeBtn = new ImageButton(context);
        closeBtn.setOnClickListener(this);
        // The tag value "close" is what onClick matches to route this button to OnClose.
        closeBtn.setTag(R.id.tag_type, "close");
        closeBtn.setBackgroundResource(R.drawable.close);
        int buttonSize = getScaleSize(30);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtn.setLayoutParams(closeBtnParams);
        containerView.addView(closeBtn);


        TextView productNameTextView = new TextView(context);
        productNameTextView.setText(productName);
        productNameTextView.setTextColor(BLACK);
        productNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(20));
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centres the name over the whole bar, independent of the close button on
        // the left and the version text on the right.
        nameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        productNameTextView.setLayoutParams(nameParams);
        containerView.addView(productNameTextView);

        TextView versionTextView = new TextView(context);
        versionTextView.setText(this.versionName);
        versionTextView.setTextColor(GRAY_FONT);
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(15));
        RelativeLayout.LayoutParams versionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        versionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        versionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        versionParams.rightMargin = getScaleSize(5);
        versionTextView.setLayoutParams(versionParams);
        containerView.addView(versionTextView);
        rootView.addView(containerView);

        View line = new View(context);
        line.setBackgroundDrawable(new ColorDrawable(GRAY_LINE));
        // A width of -1 is MATCH_PARENT, so the divider spans the dialog and is one scaled dip
        // thick.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, getScaleSize(1));
        line.setLayoutParams(lineParams);
        rootView.addView(line);
    }

    private void addPriceView(LinearLayout rootView) {
        Context context = getContext();
        LinearLayout containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(containerViewParams);
        int padding = getScaleSize(5);
        containerView.setPadding(padding, getScaleSize(8), padding, getScaleSize(8));



        // 显示金额
        TextView priceTextView = new TextView(context);
        // The price string is shown exactly as passed in, after the currency sign, with no
        // formatting or validation.
        priceTextView.setText("￥ " + price);
        priceTextView.setTextColor(BLACK);
        priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(30));
        LinearLayout.LayoutParams priceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        priceParams.gravity = Gravity.CENTER_HORIZONTAL;
        priceTextView.setLayoutParams(priceParams);
        containerView.addView(priceTextView);


        rootView.addView(containerView);

        View line = new View(context);
        line.setBackgroundDrawable(new ColorDrawable(GRAY_LINE));
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, getScaleSize(1));
        line.setLayoutParams(lineParams);
        rootView.addView(line);
    }


    private void addPayTypesView(LinearLayout rootView) {
        Context context = getContext();
        LinearLayout containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(containerViewParams);
        int padding = getScaleSize(3);
        containerView.setPadding(0,padding,0,padding);
        containerView.setOrientation(LinearLayout.VERTICAL);
        containerView.setBackgroundDrawable(new ColorDrawable(GRAY_BG));

        TextView typeView = new TextView(context);
        typeView.setText("支付方式");
        typeView.setTextColor(GRAY_FONT);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(10));
        LinearLayout.LayoutParams typeViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        typeViewParams.leftMargin = getScaleSize(10);
        typeView.setLayoutParams(typeViewParams);
        typeViewParams.weight = 1.0f;
        containerView.addView(typeView);


        // The type tags are set here, while addPayTypeRow adds the click listener and the initial
        // tag_select value.
        alipayBtn = new ImageButton(context);
        wxpayBtn = new ImageButton(context);
        alipayBtn.setTag(R.id.tag_type, "alipay");
        wxpayBtn.setTag(R.id.tag_type, "wxpay");
        // When no payType is stored, getIntValue falls back to PayManager.WXPAY, so the WeChat row
        // starts selected; any other stored value selects the Alipay row instead.
        boolean select = getIntValue(context, "payType") == PayManager.WXPAY;
        // Only the WeChat row passes showDivider = true, so a single divider separates the two rows.
        addPayTypeRow(containerView, wxpayBtn, R.drawable.wxpay_icon, "微信支付", select, true);
        addPayTypeRow(containerView, alipayBtn, R.drawable.alipay_icon, "支付宝", !select, false);
        rootView.addView(containerView);
    }


    /**
     * Adds one horizontal row of icon, label and selector button to rootView, and marks the button
     * selected or not through both its background and its tag_select tag.
     */
    private void addPayTypeRow(LinearLayout rootView, ImageButton typePayBtn, int iconId, String text, boolean select, boolean showDivider) {
        Context context = getContext();

        LinearLayout containerView = new LinearLayout(context);
        containerView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        containerView.setLayoutParams(containerViewParams);
        int padding = getScaleSize(3);
        containerView.setPadding(getScaleSize(15),padding,getScaleSize(15),padding);
        // This later call is the one that holds, so the row lays its children out horizontally.
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        containerView.setBackgroundDrawable(new ColorDrawable(GRAY_BG));

        // 支付方式图标
        ImageView iconView = new ImageView(context);
        iconView.setBackgroundResource(iconId);
        int iconSize = getScaleSize(28);
        LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconViewParams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(iconViewParams);
        containerView.addView(iconView);


        TextView typeView = new TextView(context);
        typeView.setText(text);
        typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(15));
        // A width of 0 with weight 1, set on the same params object below, makes the label take
        // all leftover width and pushes the selector button to the row's right edge.
        LinearLayout.LayoutParams typeViewParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        typeViewParams.gravity = Gravity.CENTER_VERTICAL;
        typeViewParams.leftMargin = getScaleSize(10);
        typeView.setLayoutParams(typeViewParams);
        typeViewParams.weight = 1;
        containerView.addView(typeView);

        typePayBtn.setOnClickListener(this);
        if (select) {
            typePayBtn.setBackgroundResource(R.drawable.btn_select);
        } else {
            typePayBtn.setBackgroundResource(R.drawable.btn_unselect);
        }
        // onClick casts this tag to Boolean, so it must be set on both buttons before either can
        // be clicked.
        typePayBtn.setTag(R.id.tag_select, select);
        LinearLayout.LayoutParams typePayParams = new LinearLayout.LayoutParams(getScaleSize(40), getScaleSize(40));
        typePayParams.gravity = Gravity.CENTER_VERTICAL;
        typePayBtn.setLayoutParams(typePayParams);
        containerView.addView(typePayBtn);

        rootView.addView(containerView);

        if(showDivider){
            View line = new View(context);
            line.setBackgroundDrawable(new ColorDrawable(GRAY_LINE));
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, getScaleSize(1));
            // The divider is indented 50 scaled dips from the row's left edge instead of running
            // full width.
            lineParams.leftMargin = getScaleSize(50);
            line.setLayoutParams(lineParams);
            rootView.addView(line);
        }
    }

    private void addPayButtonView(LinearLayout rootView) {
        Context context = getContext();
        RelativeLayout containerView = new RelativeLayout(context);
        // MATCH_PARENT height lets this container fill whatever remains of the fixed-height root,
        // and CENTER_IN_PARENT keeps the pay button centred in that space.
        LinearLayout.LayoutParams containerViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(containerViewParams);
        int padding = getScaleSize(5);
        containerView.setPadding(padding, padding, padding, padding);

        Button payBtn = new Button(context);
        payBtn.setText("确认支付");
        payBtn.setTextColor(Color.WHITE);
        payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaleSize(22));
        payBtn.setOnClickListener(this);
        // The tag value "pay" routes this button to the OnPay branch of onClick.
        payBtn.setTag(R.id.tag_type, "pay");
        int btnWidth = getScaleSize(320);
        int btnHeight = getScaleSize(45);
        RelativeLayout.LayoutParams payBtnParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        payBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        payBtn.setLayoutParams(payBtnParams);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(255, 51, 153, 255));
        background.setCornerRadius(getScaleSize(5));
        payBtn.setBackgroundDrawable(background);
        payBtn.setPadding(0, 0, 0, 0);
        containerView.addView(payBtn);
        rootView.addView(containerView);
    }

    @Override
    public void onClick(View v) {
        // Views without a tag_type, or with a value not listed below, fall through and do nothing.
        String type = (String) v.getTag(R.id.tag_type);
        if (type != null) {
            if (type.equals("alipay")) {
                if(!(Boolean)v.getTag(R.id.tag_select)){}
                // Both buttons are updated on every selector click, so exactly one tag_select
                // stays true and clicking an already selected button leaves the state as it was.
                alipayBtn.setBackgroundResource(R.drawable.btn_select);
                wxpayBtn.setBackgroundResource(R.drawable.btn_unselect);
                alipayBtn.setTag(R.id.tag_select, true);
                wxpayBtn.setTag(R.id.tag_select, false);
            } else if (type.equals("wxpay")) {
                if(!(Boolean)v.getTag(R.id.tag_select)){}
                wxpayBtn.setBackgroundResource(R.drawable.btn_select);
                alipayBtn.setBackgroundResource(R.drawable.btn_unselect);
                wxpayBtn.setTag(R.id.tag_select, true);
                alipayBtn.setTag(R.id.tag_select, false);
            }else if(type.equals("close")){
                // The dialog never dismisses itself; it passes itself to the callback, which
                // decides whether to close it. With a null callback, close and pay clicks have no
                // effect.
                if(callBack != null){
                    callBack.OnClose(this);
                }
            }else if(type.equals("pay")){
                if(callBack != null){
                    // payType 2 means WeChat and 1 means Alipay, matching the DialogCallBack
                    // contract and the getIntValue default.
                    if((Boolean)wxpayBtn.getTag(R.id.tag_select)){
                        // Only wxpayBtn's tag is read; because the selector branches always keep
                        // the two tags opposite, false here means Alipay was chosen. The choice is
                        // saved after OnPay returns.
                        callBack.OnPay(this, PayManager.WXPAY,this.orderId,productName,price,createOrderUrl, extra);
                        saveIntValue(getContext(), "payType", PayManager.WXPAY);
                    }else{
                        callBack.OnPay(this,PayManager.ALIPAY,this.orderId,productName,price,createOrderUrl, extra);
                        saveIntValue(getContext(), "payType", PayManager.ALIPAY);
                    }
                }
            }

        }
    }

    /**
     * Callback through which the dialog reports its two outcomes; each method receives the dialog
     * so the implementation can dismiss it or keep it open.
     */
    public interface DialogCallBack{
        /**
         * 点击支付按钮
         * @param payType 1支付宝支付  2 微信支付
         * @param productName 商品名称
         */
        void OnPay(SelectDialog dialog, int payType,String orderId,String productName, String price,String createOrderUrl, Map<String, String> extra);
        void OnClose(SelectDialog dialog);
    }

    /**
     * commit writes the value synchronously on the calling thread, here the UI thread during a
     * click.
     */
    private static void saveIntValue(Context context, String sKey, int payType) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(sKey, payType).commit();
    }

    /**
     * Returns PayManager.WXPAY when the key has never been saved, for example on the first
     * payment.
     */
    private static int getIntValue(Context context, String sKey) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getInt(sKey, PayManager.WXPAY);
    }
}
