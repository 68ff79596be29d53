/*
 * Withdrawal request form with four fields (account, repeated account, real name, amount) and a
 * submit button. On submit the form is checked for empty fields and for matching accounts. A new
 * EventBus then sends an HTTP_APPLYRMB event, and its listener shows the outcome as a toast and
 * closes the screen on success.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.drasavia.trafficshare.current.bean.OldBaseBean;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import net.coconex.trafficshare.R;

import org.apache.http.util.TextUtils;

/**
 * 提现
 * 
 */
public class TransferFragment extends TitleFragment {

    /** 支付宝账号 */
    private EditText edtAccount;
    /** 支付宝账号 再次确认 */
    private EditText edtAccountAgain;
    /** 真实姓名 */
    private EditText edtUserName;
    /** 提现金额 */
    private EditText edtCount;
    /** 提交申请按钮 */
    private Button btnOk;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public TransferFragment() {
    }

    @Override
    public View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_transfer, null);
    }

    @Override
    public void initView(LayoutInflater inflater, View v) {
        super.initView(inflater, v);
        mLeftText.setText(this.getResources().getString(R.string.transfer));
        mLeftIcon.setImageResource(R.drawable.xia);
        edtAccount = v.findViewById(R.id.edt_alipay_account);
        edtAccountAgain = v.findViewById(R.id.edt_alipay_account_again);
        edtUserName = v.findViewById(R.id.edt_username);
        edtCount = v.findViewById(R.id.edt_count);
        btnOk = v.findViewById(R.id.transfer);
        btnOk.setOnClickListener(this);
    }

    /**
     * True when any of the four fields has zero length. Whitespace-only text is not empty here, so
     * a single space passes.
     */
    private boolean isEmpty() {
        return TextUtils.isEmpty(edtAccount.getText().toString())
                || TextUtils.isEmpty(edtAccountAgain.getText().toString())
                || TextUtils.isEmpty(edtUserName.getText().toString())
                || TextUtils.isEmpty(edtCount.getText().toString());
    }

    /**
     * Exact, case-sensitive comparison with no trimming, so a trailing space makes the two
     * accounts differ.
     */
    private boolean isSame() {
        String account  = edtAccount.getText().toString();
        String accountAgain  = edtAccountAgain.getText().toString();
        return account.equals(accountAgain);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first; then the submit button is handled.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.transfer:
                if (isEmpty()) {
                    MyToast.show(getActivity(), "请输入完整");
                } else {
                    // 账号不相同
                    if (!isSame()) {
                        MyToast.show(getActivity(), "账号不一致，请重新输入");
                    } else {
                        // 提交提现申请
                        EventBus eventBus = new EventBus();
                        // A new EventBus and listener are made for each submission.
                        eventBus.setListener(new EventListener() {
                            @Override
                            public void onEventRunEnd(Event event) {
                                // Events with other codes are ignored. The screen closes unless the
                                // user has left it.
                                if (EventCode.HTTP_APPLYRMB == event.getEventCode()) {
                                    // Any reply with this code restores the click listener that
                                    // was removed before sending, whether it succeeded or failed.
                                    btnOk.setOnClickListener(TransferFragment.this);
                                    if (event.isSuccess()) {
                                        OldBaseBean msg = (OldBaseBean) event.getReturnParamAtIndex(0);
                                        // A success with no returned bean shows nothing and leaves
                                        // the screen open.
                                        if (msg != null) {
                                            MyToast.show(getActivity(),"成功提交申请");
                                            if (getActivity() != null)
                                                getActivity().finish();
                                        }
                                    } else {
                                        // On failure the exception's message is preferred.
                                        // Otherwise the returned bean's message is shown, and
                                        // nothing appears if both are missing.
                                        if (event.getFailException() != null) {
                                            MyToast.show(getActivity(), event.getFailException().getMessage());
                                        }else{
                                            OldBaseBean msg = (OldBaseBean) event.getReturnParamAtIndex(0);
                                            if (msg != null) {
                                                MyToast.show(getActivity(),msg.getMessage());
                                            }
                                        }
                                    }
                                }
                            }

                        });
                        // Arguments are amount, account and name in that order. The repeated
                        // account is only checked here, and the amount is sent as the raw text
                        // entered. The button does nothing until the reply is in.
                        btnOk.setOnClickListener(null);
                        eventBus.pushEvent(EventCode.HTTP_APPLYRMB,
                                edtCount.getText().toString(),
                                edtAccount.getText().toString(),
                                edtUserName.getText().toString());
                    }
                }
                break;

        }
    }
}
