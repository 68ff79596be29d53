/*
 * Base fragment that fixes an initialization order for its subclasses. onCreate finds the intent
 * in this order: one already set through setIntent, then saved state, then the hosting activity's
 * intent. It then hands that intent to getData. onCreateView runs inflateView, initView, initData
 * and refreshViewWhenInit in sequence, and postInit is queued on mHandler from onActivityCreated.
 * onResume and onPause toggle an instance flag and a flag shared by every instance.
 */
package com.tallavel.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symeto.lib.tools.MyHandler;

public abstract class MyFragment extends Fragment {

    // ////////////////////////////////////////////////////////////
    // 结构
    public MyHandler mHandler = new MyHandler();

    // ////////////////////////////////////////////////////////////
    // 变量
    // 临时
    public String mAction;
    public Intent mIntent;
    /**
     * True between onResume and onPause of this instance.
     */
    public boolean mIsActive = false;
    // 全局
    public static boolean sIsActive = false;

    // /////////////////////////////////////////////////////Getter Setter
    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    // //////////////////////////////////////////////Init func
    public void getData(Intent intent) {
        mAction = intent.getStringExtra("mAction");
    }

    /**
     * 以-->onCreate\onCreateView\onActivityCreated\onResume------初始化
     * 以------------->onPause\onSaveInstanceState-----------保存状态
     * 以 getData\inflateView\initView\initData\refreshView()刷新
     **/
    @Override
    /* 对瞬时数据的保存 */
    public void onSaveInstanceState(Bundle outState) {
        // Saves the intent so onCreate can restore it after recreation without rereading the
        // activity.
        if (mIntent != null) {
            outState.putParcelable("mIntent", mIntent);
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从 Activity\Intent\savedInstanceState 中提取数据----注意Fragment中的intent获取方法等于getActivity().getIntent()
        if (mIntent == null) {
            // When saved state exists but holds no intent, mIntent stays null and getData is
            // skipped.
            if (savedInstanceState != null) {
                if (savedInstanceState.getParcelable("mIntent") != null) {
                    setIntent(savedInstanceState
                            .getParcelable("mIntent"));
                }

            } else {
                setIntent(getActivity().getIntent());
            }
        }

        // getData runs only with a non-null intent, so subclass overrides get their extras before
        // any view is built.
        if (mIntent != null) {
            getData(mIntent);
        }
    }

    /* 对视图数据的保存 */
    public abstract View inflateView(LayoutInflater inflater);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflateView(inflater);
        initView(inflater, v);
        initData();
        // 完成所有初始化条件的准备后再刷新视图，避免重复刷新
        refreshViewWhenInit();
        return v;
    }

    /**
     * 检索和实例化视图的view，配置数据无关东西
     */
    public void initView(LayoutInflater inflater, View v) {
    }

    /* 初始化业务数据 */
    public void initData() {

    }

    /* 初始化视图数据 */
    /**
     * ---1、已well按照基本流程准备好数据\视图\变量\常量\监听等一切条件
     * ---2、防止多次刷新视图（非常耗时）,已well初始化后一次性刷新所有相关视图--一些复杂工作需要post到Handler中去处理
     **/
    public void refreshViewWhenInit() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Posting defers postInit until the current message finishes, so it runs after creation
        // completes rather than inside onActivityCreated.
        super.onActivityCreated(savedInstanceState);
        // 推迟到消息队列中执行postInit
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                postInit();
            }
        });
    }

    /* 初始化结束后的的特定工作 */
    public void postInit() {

    }

    // //////////////////////////////////////////////Normal func

    // ///////////////////////////////////////////////状态
    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        // sIsActive is static, so the most recent resume or pause of any MyFragment decides its
        // value.
        sIsActive = true;
    }

    @Override
    public void onPause() {

        super.onPause();
        mIsActive = false;
        sIsActive = false;
    }
}
