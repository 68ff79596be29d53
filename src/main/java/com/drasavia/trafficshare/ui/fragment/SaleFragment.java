/*
 * Lets the user enter a sale quantity and a unit price, compute their total, and then publish the
 * sale as an HTTP_CREATEBILLS event. The total button validates both fields, enforces minimum
 * amounts and stores the product in summary. Either text watcher sets isChange, so publishing is
 * refused until a total has been computed for the current input. Publishing scales the quantity up
 * and the price down by a million. The publish button is detached until the bus reports the
 * result.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.bean.BillsMsgBean;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import java.math.BigDecimal;

import net.coconex.trafficshare.R;

import org.apache.http.util.TextUtils;

public class SaleFragment extends TitleFragment {

    private EditText edtNumber;
    private EditText edtPrice;
    private TextView tvSummary;
    private TextView tvSale;
    private TextView btnSummary;

    /**
     * Total from the last successful computation, quantity times price; it is shown in tvSummary
     * and checked before publishing.
     */
    private double summary;
    /**
     * True whenever the inputs may differ from those behind summary: it starts true, any edit of
     * either field sets it, and only a successful total computation clears it.
     */
    private boolean isChange = true;


    @Override
    public View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sale, null);
    }


    @Override
    public void initView(LayoutInflater inflater, View v) {
        super.initView(inflater, v);
        mLeftText.setText(getResources().getString(R.string.sale));
        mLeftIcon.setImageResource(R.drawable.xia);
        edtNumber = v.findViewById(R.id.edt_sale_number);
        edtPrice = v.findViewById(R.id.edt_sale_price);
        tvSummary = v.findViewById(R.id.tv_sale_summary);
        tvSale = v.findViewById(R.id.tv_sale_ok);
        btnSummary = v.findViewById(R.id.btn_sale_summary);
        // Both clicks are routed to this fragment's onClick, which dispatches on the view id.
        btnSummary.setOnClickListener(this);
        tvSale.setOnClickListener(this);

        edtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit invalidates the computed total, even one that restores the same text.
                isChange = true;
            }
        });

        edtPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isChange = true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.btn_sale_summary:
                //校验输入
                if (!isInputOk()) {
                    MyToast.show(getActivity(), "请输入完整");
                    break;
                }
                // 最少出售数量
                BigDecimal minSaleAmount = new BigDecimal("0.099");
                // compareTo returning -1 means strictly below, so a quantity of exactly 0.099
                // passes and 0.098 is rejected.
                if (new BigDecimal(edtNumber.getText().toString()).compareTo(minSaleAmount) == -1) {
                    MyToast.show(getActivity(), "出售数过小，请重新定价");
                    break;
                }
                // The price gets the same strictly-below test; isInputOk has already parsed both
                // fields, so these constructors do not throw here.
                BigDecimal minSalePrice = new BigDecimal(0.0099);
                if (new BigDecimal(edtPrice.getText().toString()).compareTo(minSalePrice) == -1) {
                    MyToast.show(getActivity(), "出售价格过低，请重新定价");
                    break;
                }

                // 计算总价
                BigDecimal saleNumber = new BigDecimal(edtNumber.getText().toString());
                BigDecimal salePrice = new BigDecimal(edtPrice.getText().toString());
                // The exact product is converted to double for display, e.g. 1.5 × 2 gives 3.0,
                // shown as ￥ 3.0.
                summary = saleNumber.multiply(salePrice).doubleValue();

                // 显示总价格
                tvSummary.setText("￥ " + summary);
                // Marks the total as matching the current input; the next edit to either field
                // reverts this.
                isChange = false;
                break;
            case R.id.tv_sale_ok:
                if (isChange) {
                    MyToast.show(getActivity(), "请计算总价");
                    break;
                }
                // Refuses to publish while the stored total is zero.
                if (summary == 0) {
                    MyToast.show(getActivity(), "请重新定价");
                    break;
                }
                //开始发布出售信息
                BigDecimal priceDecimal = new BigDecimal(edtPrice.getText().toString());

                // The quantity is multiplied by 1000 twice (×1,000,000) and the price divided by
                // the same factor, so their product still equals the total: quantity 1.5 at price
                // 2 gives 1500000 and 0.000002. Dividing by 1000 always terminates, so divide()
                // without a rounding mode is exact here.
                BigDecimal dustingDecimal = new BigDecimal(1000);
                BigDecimal creditDecimal = new BigDecimal(edtNumber.getText().toString()).multiply(dustingDecimal).multiply(dustingDecimal);
                float pricePerCredit = priceDecimal.divide(dustingDecimal).divide(dustingDecimal
                ).floatValue();
                // Rounds to a whole number, half up: quantity 0.1234567 scales to 123456.7 and is
                // sent as 123457.
                creditDecimal = creditDecimal.setScale(0, BigDecimal.ROUND_HALF_UP);


                EventBus eventBus = new EventBus();
                // Detaching the publish button stops repeated taps from sending duplicate
                // requests; the listener below reattaches it when a reply with this event code
                // arrives.
                tvSale.setOnClickListener(null);
                // Quantity and per-unit price are sent as strings, in that order.
                eventBus.pushEvent(EventCode.HTTP_CREATEBILLS, creditDecimal.toString() + "", pricePerCredit + "");

                eventBus.setListener(new EventListener() {

                    @Override
                    public void onEventRunEnd(Event event) {

                        // Publishing is offered again once the reply is in. On success the hosting
                        // activity is closed, unless the user has left it. On failure the exception
                        // message is shown first, otherwise the server's message if present.
                        if (event.getEventCode() == EventCode.HTTP_CREATEBILLS) {
                            BillsMsgBean msg = (BillsMsgBean) event.getReturnParamAtIndex(0);
                            tvSale.setOnClickListener(SaleFragment.this);
                            if (event.isSuccess()) {
                                MyToast.show(getActivity(), "订单生成成功");
                                if (getActivity() != null)
                                    getActivity().finish();
                            } else if (event.getFailException() != null) {
                                MyToast.show(getActivity(), event.getFailException().getMessage());
                            } else if (msg != null) {
                                MyToast.show(getActivity(), msg.getMessage());
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * Checks that both fields are non-empty numbers, as the onClick checks that follow parse them.
     */
    private boolean isInputOk() {
        // Empty text is rejected before parsing; any other non-numeric text is caught by the
        // NumberFormatException below.
        if (TextUtils.isEmpty(edtNumber.getText().toString())) {
            return false;
        }
        if (TextUtils.isEmpty(edtPrice.getText().toString())) {
            return false;
        }
        try {
            new BigDecimal(edtNumber.getText().toString());
            new BigDecimal(edtPrice.getText().toString());
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
