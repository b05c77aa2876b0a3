/*
 * Shows a purchase panel for recharge cards: it fetches the list of card types, lays them out as
 * image cells in rows of three, and shows the chosen card's face values as text cells in rows of
 * three below a fixed label. The whole view is built only inside the fetch callback, after a
 * result code of 200, so until then the card list and most view fields are null. Each cell shares
 * one click handler with the buy button. Two indexes record the chosen card and the chosen face
 * value. The buy button uses them to confirm with a payment password and post the order, and it
 * opens the goods screen on success.
 */
package com.jaltenor.trade.assistor.wojiaomt.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltenor.trade.assistor.wojiaomt.JaltenorApp;
import com.jaltenor.trade.assistor.wojiaomt.R;
import com.jaltenor.trade.assistor.wojiaomt.adapter.binder.DetailBinderFactory;
import com.jaltenor.trade.assistor.wojiaomt.data.model.DetailModel;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CardListDetailTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.CardListTO;
import com.jaltenor.trade.assistor.wojiaomt.data.to.FacePriceDetialTO;
import com.jaltenor.trade.assistor.wojiaomt.net.UriHelper;
import com.jaltenor.trade.assistor.wojiaomt.ui.MyGoodsActivity;
import com.jaltenor.trade.assistor.wojiaomt.util.AbstractDataCallback;
import com.jaltenor.trade.assistor.wojiaomt.util.DetailModelUtil;
import com.jaltenor.trade.assistor.wojiaomt.util.DialogHelper;
import com.jaltenor.trade.assistor.wojiaomt.util.Logger;
import com.jaltenor.trade.assistor.wojiaomt.util.TextUtils;
import com.jaltenor.trade.assistor.wojiaomt.util.ZoomUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Selection state lives in mSelectCardsIndex and mCardsFacePricesIndex, which index into
 * mCards/mCardsTypes and mFacePrices/mCardsFacePricesTypes respectively, so each pair of lists
 * must stay in the same order.
 */
public class CardSellView extends LinearLayout implements View.OnClickListener {
    private LinearLayout mRootLinearLayout;
    private View mRootView;
    private Context mContext;
    private LinearLayout.LayoutParams mLayoutParams;
    private LayoutParams mTextViewLayoutParams;
    private int mTextPadding;
    private View mLastView;
    private ArrayList<TextView> mCardsFacePricesTypes;
    private TextView mCardSellCashTextView;
    private TextView mCardSellNoticeTextView;
    private TextView mCardSellOldPricwTextView;
    private TextView mCardSellMoneryCutTextView;
    private Button mCardSellBuyButton;
    private List<CardListDetailTO> mCards;
    private List<ImageView> mCardsTypes;
    private List<FacePriceDetialTO> mFacePrices;
    private List<LinearLayout> mFacePriceLayouts;
    /**
     * -1 means no card or face value is chosen; onClick and dealBuy depend on this sentinel before
     * indexing the lists.
     */
    private int mSelectCardsIndex = -1;
    private int mCardsFacePricesIndex = -1;
    /**
     * Cleared by the first accepted click on a card or face value, which also makes the notice
     * text visible.
     */
    private boolean isFirstOnclick = true;

    public CardSellView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // The inflated layout is wrapped, not used as this view's own content, so generated rows
        // go into mRootLinearLayout inside it.
        mRootView = View.inflate(context, R.layout.card_sellview, null);
        mRootLinearLayout = (LinearLayout) mRootView
                .findViewById(R.id.llCardSellCutRoot);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mRootView.setLayoutParams(params);
        this.addView(mRootView);
        initData();
    }

    /**
     * Holds only the request; the card rows, the text views and the default selection are all
     * created in the success callback below.
     */
    private void initData() {
        mFacePriceLayouts = new ArrayList<LinearLayout>();
        DetailModel<CardListTO> detailModel = new DetailModel<CardListTO>(
                JaltenorApp.get().getRequestQueue(), UriHelper.getBuyToCardUri(),
                JaltenorApp.get().getApiContext(), null);
        DetailModelUtil.getData(detailModel,
                new AbstractDataCallback<CardListTO>(null, mContext) {
                    @Override
                    public void onSuccess(CardListTO cardListTO) {
                        // Any other result code leaves the panel with only its inflated layout and
                        // no card cells.
                        if (cardListTO.resultCode == 200) {
                            dealTO(cardListTO);
                            initView();
                            setEvent();
                            // Order matters: dealTO must set mCards before initView reads its
                            // size, and initView ends by applying the default selection.
                            mRootLinearLayout.invalidate();

                        }
                    }
                });
    }

    protected void dealTO(CardListTO cardListTO) {
        mCards = cardListTO.cards;
    }

    private void setEvent() {
    }

    /**
     * Builds one row per three cards. For 5 cards, i = 0 and i = 3 create rows inserted at child
     * positions 1 and 2 of the root, and the second row holds two cards.
     */
    private void initView() {
        mCardsTypes = new ArrayList<ImageView>();
        mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins((int) mContext.getResources().getDimension(
                R.dimen.main_external_left_margins), ZoomUtil.getIntForScalX(5),
                (int) mContext.getResources().getDimension(
                        R.dimen.main_external_right_margins), 0);
        // The same scaled margin is used on all four sides of each cell, so two neighbouring cells
        // are separated by twice this value.
        final int cardSellViewMargin = ZoomUtil.getIntForScalX(5);

        // A single params object is shared by every card and face-value cell. Editing it later
        // changes all of them. The width of a third of the screen minus 5, with weight 1, makes
        // three cells split a row evenly.
        mTextViewLayoutParams = new LayoutParams(JaltenorApp.SCREEN_WIDTH / 3 - 5,
                (int) mContext.getResources().getDimension(
                        R.dimen.main_middle_big_button_height));
        mTextViewLayoutParams.setMargins(cardSellViewMargin, cardSellViewMargin,
                cardSellViewMargin, cardSellViewMargin);
        mTextViewLayoutParams.gravity = Gravity.CENTER;
        mTextViewLayoutParams.weight = 1;
        mTextPadding = (int) mContext.getResources().getDimension(
                R.dimen.main_internal_padding_margins);

        // Starts at 1 so the card rows go after the first child already in the inflated root.
        int insertPosition = 1;
        int count = mCards.size();
        LinearLayout itemLayout = null;

        for (int i = 0; i < count; i++) {
            if (i % 3 == 0) {
                itemLayout = new LinearLayout(mContext);
                itemLayout.setLayoutParams(mLayoutParams);
                mRootLinearLayout.addView(itemLayout, insertPosition++);
            }
            ImageView cardsImageView = new ImageView(mContext);
            cardsImageView.setBackgroundResource(R.drawable.card_sell_selected_bg);
            DetailBinderFactory.bindIcon(cardsImageView, mCards.get(i).icon);
            cardsImageView.setPadding(mTextPadding, mTextPadding,
                    mTextPadding, mTextPadding);
            cardsImageView.setLayoutParams(mTextViewLayoutParams);

            cardsImageView.setOnClickListener(this);
            itemLayout.addView(cardsImageView);
            mCardsTypes.add(cardsImageView);
        }

        // Fill the last row with invisible placeholders so it has three cells
        while (count++ % 3 != 0) {
            TextView textView = new TextView(mContext);
            dynamicSetBg(textView);
            textView.setTextSize(ZoomUtil.getTextSize(22));
            textView.setSingleLine();
            textView.setText("XXXXXX");
            textView.setVisibility(View.INVISIBLE);
            itemLayout.addView(textView);
        }

        mCardSellCashTextView = (TextView) mRootLinearLayout
                .findViewById(R.id.tvCardSellCash);
        // The cash line starts as the amount label plus a prompt to choose; a face-value click
        // later replaces the prompt with the price in that cell's tag.
        mCardSellCashTextView.setText(mContext
                .getString(R.string.Card_Sell_Actual_Amount)
                + mContext.getString(R.string.Card_Sell_Actual_Amount_Choice));
        mCardSellOldPricwTextView = (TextView) mRootLinearLayout
                .findViewById(R.id.tvCardSellCash_old_price);
        // The original price is drawn struck through, so it reads as the price before a discount.
        mCardSellOldPricwTextView.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);

        mCardSellNoticeTextView = (TextView) mRootLinearLayout
                .findViewById(R.id.tvCardSellnotice);
        mCardSellMoneryCutTextView = (TextView) mRootLinearLayout
                .findViewById(R.id.tvCardSellMoneryCut);
        mCardSellBuyButton = (Button) mRootLinearLayout
                .findViewById(R.id.btnCardSellBuy);
        mCardSellBuyButton.setOnClickListener(this);
        // Preselects the first card, which also builds its face-value rows.
        setDefaultSelectedStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCardSellBuy:
                // Order checks card first, then face value, showing a toast for whichever is still
                // unchosen; only when both indexes are set does dealBuy run.
                if (mSelectCardsIndex == -1) {
                    Toast.makeText(mContext, "请选择需要购买充值卡的种类", Toast.LENGTH_SHORT).show();
                } else if (mCardsFacePricesIndex == -1) {
                    Toast.makeText(mContext, "请选择需要充值的面额", Toast.LENGTH_SHORT).show();
                } else {
                    dealBuy();
                }
                break;

            default:
                // Ignores a repeat click on the same cell. A face-value cell is not in
                // mCardsTypes, so indexOf gives -1, which does not equal the card index once a
                // card is selected.
                if (mLastView == v || mCardsTypes.indexOf(v) == mSelectCardsIndex) {
                    break;
                }
                mLastView = v;
                if (isFirstOnclick) {
                    mCardSellNoticeTextView.setVisibility(VISIBLE);
                    isFirstOnclick = false;
                }
                // Only face-value cells carry a String tag (set in initFacePricesView), which is
                // how this branch tells them from card images.
                if (v.getTag() instanceof String) {
                    /**
                     * 点击实际售价
                     */
                    mCardsFacePricesIndex = mCardsFacePricesTypes.indexOf(v);
                    mCardSellCashTextView.setText(mContext.getResources()
                            .getString(R.string.Card_Sell_Actual_Amount)
                            + v.getTag());
                    String oldPrice = mFacePrices.get(mCardsFacePricesIndex).oriPrice;
                    String realPrice = mFacePrices.get(mCardsFacePricesIndex).realPrice;
                    // The struck-through original price is hidden when it is empty (the text then
                    // shows 0) or equal to the real price, and shown only when the two differ.
                    if (TextUtils.isEmpty(oldPrice)) {
                        oldPrice = "0";
                        mCardSellOldPricwTextView.setVisibility(View.GONE);
                    } else if (oldPrice.equals(realPrice)) {
                        mCardSellOldPricwTextView.setVisibility(View.GONE);
                    } else {
                        mCardSellOldPricwTextView.setVisibility(View.VISIBLE);
                    }
                    mCardSellOldPricwTextView.setText("原价:" + oldPrice + "元");
                    // Resets every face-value cell to the border background before marking the
                    // clicked one. dynamicSetBg is needed again because changing the background
                    // resource can replace the padding.
                    for (TextView tv : mCardsFacePricesTypes) {
                        tv.setBackgroundResource(R.drawable.textview_border);
                        dynamicSetBg(tv);
                    }
                    v.setBackgroundResource(R.drawable.card_sell_selected_bg);
                    dynamicSetBg((TextView) v);

                } else {
                    /**
                     * 点击某种充值卡
                     */
                    mCardSellOldPricwTextView.setVisibility(View.GONE);
                    mCardSellCashTextView.setText(mContext
                            .getString(R.string.Card_Sell_Actual_Amount)
                            + mContext
                            .getString(R.string.Card_Sell_Actual_Amount_Choice));
                    // The face-value list is rebuilt for the new card, so the old face index no
                    // longer applies and the buy button will ask for a face value again.
                    mCardsFacePricesIndex = -1;
                    int index = mCardsTypes.indexOf(v);

                    mSelectCardsIndex = index;
                    mCardSellNoticeTextView
                            .setText(mCards.get(index).notice);
                    mFacePrices = mCards.get(index).facePrices;
                    initFacePricesView(index);
                    // Same reset-then-highlight pattern as for face values, restoring shared
                    // params and padding on every card image.
                    if (v instanceof ImageView) {
                        for (ImageView tv : mCardsTypes) {
                            tv.setBackgroundResource(R.drawable.textview_border);
                            tv.setPadding(mTextPadding, mTextPadding,
                                    mTextPadding, mTextPadding);
                            tv.setLayoutParams(mTextViewLayoutParams);
                        }
                        v.setBackgroundResource(R.drawable.card_sell_selected_bg);
                        v.setPadding(mTextPadding, mTextPadding, mTextPadding,
                                mTextPadding);
                        v.setLayoutParams(mTextViewLayoutParams);
                    }
                }
                break;
        }

    }

    /**
     * Mirrors the card branch of onClick for index 0, except it leaves mLastView unset, so a first
     * click on card 0 is still caught by the index check instead.
     */
    private void setDefaultSelectedStatus() {
        int index = 0;
        // With no cards both indexes stay at -1, and the buy button will only show the
        // choose-a-card toast.
        if (mCards == null || mCards.size() == 0) {
            return;
        }
        mSelectCardsIndex = index;
        mCardSellNoticeTextView.setText(mCards.get(index).notice);
        mFacePrices = mCards.get(index).facePrices;
        initFacePricesView(index);
        for (ImageView tv : mCardsTypes) {
            tv.setBackgroundResource(R.drawable.textview_border);
            tv.setPadding(mTextPadding, mTextPadding,
                    mTextPadding, mTextPadding);
            tv.setLayoutParams(mTextViewLayoutParams);
        }
        mCardsTypes.get(index).setBackgroundResource(R.drawable.card_sell_selected_bg);
        mCardsTypes.get(index).setPadding(mTextPadding, mTextPadding, mTextPadding,
                mTextPadding);
        mCardsTypes.get(index).setLayoutParams(mTextViewLayoutParams);
        mCardSellNoticeTextView.setVisibility(VISIBLE);
    }

    /**
     * Builds a two-line summary (card title and face value, then real price) for the password
     * dialog; no request is sent until a non-empty password is typed and confirmed.
     */
    private void dealBuy() {
        StringBuilder notice = new StringBuilder();
        notice.append("您购买的商品为：").append(mCards.get(mSelectCardsIndex).title)
                .append(mFacePrices.get(mCardsFacePricesIndex).facePrice)
                .append("元充值卡").append("\n");
        notice.append("实际售价：").append(mFacePrices.get(mCardsFacePricesIndex).realPrice).append("元");
        final InputPwConfirmLayout payPasswordInput = new InputPwConfirmLayout(mContext);
        TextView noticeTextView = payPasswordInput.getNoticeTextView();
        noticeTextView.setText(notice.toString());
        DialogHelper.showInputPwConfirmDialog(payPasswordInput, new OnClickListener() {
            @Override
            public void onClick(View view) {
                String pw = payPasswordInput.getInput();
                // An empty password keeps the dialog open with a toast instead of sending the
                // order.
                if (TextUtils.isEmpty(pw)) {
                    Toast.makeText(mContext, "请输入支付密码", Toast.LENGTH_SHORT).show();
                } else {
                    buycard(pw, payPasswordInput);
                }
            }
        });
    }

    /**
     * Sends the chosen card id, face value, repository id, payment password and app token as
     * request parameters.
     */
    protected void buycard(final String pw, final InputPwConfirmLayout payPasswordInput) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", JaltenorApp.token);
        params.put("id", String.valueOf(mCards.get(mSelectCardsIndex).id));
        params.put("facePrice", mFacePrices.get(mCardsFacePricesIndex).facePrice);
        params.put("repositoryId", mFacePrices.get(mCardsFacePricesIndex).repositoryId);
        params.put("pwd", pw);
        // Keep the token and payment password out of the log
        Map<String, String> logParams = new HashMap<String, String>(params);
        logParams.remove("token");
        logParams.remove("pwd");
        Logger.w("参数", logParams.toString());
        DetailModel<JSONObject> model = new DetailModel<JSONObject>(JaltenorApp.get().getRequestQueue(), UriHelper.getBuyCardUri(),
                JaltenorApp.get()
                        .getApiContext(), params);
        DetailModelUtil.getData(model, new AbstractDataCallback<JSONObject>(null, mContext) {

                    @Override
                    public void onSuccess(JSONObject t) {

                    }

                    @Override
                    public void onSucess4JSONObject(JSONObject obj, int resultCode, String resultMsg) {
                        // A null object leaves the dialog open with no message. Otherwise the
                        // dialog is closed and the server message is shown for either outcome;
                        // only code 200 also opens MyGoodsActivity.
                        if (obj != null) {
                            DialogHelper.dissmisslogoutConfirmDialog(mContext, payPasswordInput.getConatentEdit());
                            if (resultCode == 200) {
                                Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
                                Intent intent = new Intent();
                                intent.setClass(mContext, MyGoodsActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Rebuilds face-value rows for mFacePrices, which the caller must set first. Rows go right
     * after mCardSellMoneryCutTextView, and the previous card's rows are removed using
     * mFacePriceLayouts, which tracks them for this purpose.
     */
    private void initFacePricesView(int index) {
        mCardsFacePricesTypes = new ArrayList<TextView>();
        int insertPosition = mRootLinearLayout
                .indexOfChild(mCardSellMoneryCutTextView) + 1;
        // Without removing these rows first, switching cards would stack a new set of face-value
        // rows above the old ones.
        for (LinearLayout layout : mFacePriceLayouts) {
            mRootLinearLayout.removeView(layout);
        }
        mFacePriceLayouts.clear();
        int count = mFacePrices.size();
        LinearLayout itemLayout = null;
        for (int i = 0; i < count; i++) {
            if (i % 3 == 0) {
                itemLayout = new LinearLayout(mContext);
                itemLayout.setLayoutParams(mLayoutParams);
                mRootLinearLayout.addView(itemLayout, insertPosition++);
                mFacePriceLayouts.add(itemLayout);
            }
            TextView textView = new TextView(mContext);
            textView.setBackgroundResource(R.drawable.card_sell_selected_bg);
            textView.setBackgroundResource(R.drawable.textview_border);
            dynamicSetBg(textView);
            textView.setTextSize(ZoomUtil.getTextSize(22));
            textView.setTextColor(0xFF444444);
            textView.setSingleLine();
            textView.setText(mFacePrices.get(i).facePrice + "元");
            textView.setOnClickListener(this);
            // The tag holds the real price with the currency unit. onClick appends it to the cash
            // label and uses its String type to recognise face-value cells.
            textView.setTag(mFacePrices.get(i).realPrice + "元");
            itemLayout.addView(textView);
            mCardsFacePricesTypes.add(textView);
        }

        // Fill the last row with invisible placeholders so it has three cells
        while (count++ % 3 != 0) {
            TextView textView = new TextView(mContext);
            textView.setTextSize(ZoomUtil.getTextSize(22));
            textView.setSingleLine();
            textView.setText("XXX");
            textView.setVisibility(View.INVISIBLE);
            dynamicSetBg(textView);
            itemLayout.addView(textView);
        }
    }

    /**
     * Applies the centered gravity, the shared cell params and the inner padding common to all
     * text cells; callers set the background themselves before calling it.
     */
    private void dynamicSetBg(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(mTextViewLayoutParams);
        textView.setPadding(mTextPadding, mTextPadding, mTextPadding,
                mTextPadding);
    }

}
