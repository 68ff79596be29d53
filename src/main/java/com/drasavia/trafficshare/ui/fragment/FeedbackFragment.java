/*
 * Sends the typed feedback as HTTP_COMMENTS with the current user's id, and closes the host
 * activity once the server accepts it. Empty input shows the field's hint as a toast instead of
 * sending.
 */
package com.drasavia.trafficshare.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.tallavel.ui.fragment.TitleFragment;
import com.symeto.lib.tools.MyToast;

import net.coconex.trafficshare.R;

/**
 * 意见反馈
 */
public class FeedbackFragment extends TitleFragment implements EventListener {
	private EditText mContent;
	/**
	 * Created in initView with this fragment as listener; onClick needs it.
	 */
	private EventBus eventBus;

	@Override
	public View inflateView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_feedback, null);
	}

	@Override
	public void initView(LayoutInflater inflater, View v) {
		super.initView(inflater, v);
		eventBus = new EventBus();
		eventBus.setListener(this);

		mContent = (EditText) v.findViewById(R.id.feedback_content);
		v.findViewById(R.id.feedback_send).setOnClickListener(this);

		mLeftText.setText(getResources().getString(R.string.feedback));
		mLeftIcon.setImageResource(R.drawable.xia);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.feedback_send) {
			String text = mContent.getText().toString();
			if (text.length() == 0) {
				MyToast.show(getActivity(), mContent.getHint());
			} else {
				// MyApp.mUserInfo.mId goes out as user_id and the text as content, in that order.
				eventBus.pushEvent(EventCode.HTTP_COMMENTS, MyApp.mUserInfo.mId, text);
			}
		}
		// super.onClick runs after the send check, so the base title handling still sees this
		// click.
		super.onClick(v);
	}

	@Override
	public void onEventRunEnd(Event event) {
		if (event.getEventCode() == EventCode.HTTP_COMMENTS) {
			if (event.isSuccess()) {
				MyToast.show(getActivity(), getResources().getString(R.string.feedback_success));
				// Closes the whole host activity, not just this fragment; the fragment must still
				// be attached when the reply comes.
				getActivity().finish();
			} else {
				// Failures use showFailure, while success uses the plain toast.
				MyToast.showFailure(getActivity(), event.getFailException().getMessage());
			}
		}
	}
}
