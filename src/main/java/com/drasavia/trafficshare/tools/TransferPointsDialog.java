/*
 * Dialog that lets the user send part or all of a point balance to a target typed as text. init
 * inflates the layout, routes clicks on the check-box row, OK and Cancel to onClick, and widens
 * the window. The third constructor then stores the balance and shows it in the hint. On OK,
 * checkInputOK validates both fields and fills mTransferPoints. onOK sends that amount with the
 * target through a new EventBus and reports the result as a toast. Amounts are typed in units of
 * 1,000,000 raw points.
 */
package com.drasavia.trafficshare.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasavia.trafficshare.MyApp;
import com.drasavia.trafficshare.current.Event;
import com.drasavia.trafficshare.current.EventBus;
import com.drasavia.trafficshare.current.EventCode;
import com.drasavia.trafficshare.current.EventListener;
import com.symeto.lib.tools.MyToast;

import net.coconex.trafficshare.R;

public class TransferPointsDialog extends Dialog implements View.OnClickListener
{
	private Context mContext;
	
	private View mDialogView;
	
	private TextView mHintText;
	private EditText mEditText;
	private EditText mEditTextTgt;
	private LinearLayout mCheckBoxLayout;
	private CheckBox mCheckBox;
	private Button mOK;
	private Button mCancel;
	
	/**
	 * Balance in raw points; stays 0 unless the constructor taking totalPoints is used.
	 */
	private long mTotalPoints;
	/**
	 * Raw amount stored by checkInputOK on success and read by onClick right after it returns
	 * true.
	 */
	private long mTransferPoints;
	
	public TransferPointsDialog(Context context) 
	{
		super(context, R.style.mydialog); 

		init(context);
	}
	
    public TransferPointsDialog(Context context, int theme)
    {
        super(context, theme);
        
        init(context);
    }
	
	public TransferPointsDialog(Context context, long totalPoints) 
	{
		super(context, R.style.mydialog); 

		init(context);

		// Set after init because the hint view it fills is only created there.
		mTotalPoints = totalPoints;
		mHintText.setText(MyApp.getDisplayPoints(mTotalPoints));
	}
	
	protected void init(Context context)
	{
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogView = inflater.inflate(R.layout.dialog_transfer_points, null);
		
		mHintText = mDialogView.findViewById(R.id.dtp_hint_text);
		mEditText = mDialogView.findViewById(R.id.dtp_edit_text);
		mEditTextTgt = mDialogView.findViewById(R.id.dtp_edit_text_target);
		mCheckBoxLayout = mDialogView.findViewById(R.id.dtp_checkbox_layout);
		mCheckBoxLayout.setOnClickListener(this);
		mCheckBox = mDialogView.findViewById(R.id.dtp_checkbox);
		mOK = mDialogView.findViewById(R.id.dtp_ok);
		mOK.setOnClickListener(this);
		mCancel = mDialogView.findViewById(R.id.dtp_cancel);
		mCancel.setOnClickListener(this);
		
		setContentView(mDialogView);
		
		/*对话框宽度为屏幕宽度的0.9*/
		try
		{
			Window window = this.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The cast fails when the context is not an Activity; the catch below then leaves the
			// window at its default width.
			lp.width = (int)Math.round(((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.9);
	        window.setAttributes(lp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.dtp_checkbox_layout)
		{
			toggleCheckBox();
		}
		else if (view.getId() == R.id.dtp_ok)
		{
			if (checkInputOK())
			{
				onOK(mEditTextTgt.getText().toString(), mTransferPoints);
			}
		}
		else if (view.getId() == R.id.dtp_cancel)
		{
			onCancel();
			// Only Cancel dismisses here; a valid OK sends the request and leaves the dialog open.
			dismiss();
		}
	}
	
	public void toggleCheckBox()
	{
		// When checked, fills the amount with the whole balance in millions with one decimal and
		// locks the field: 12,345,678 becomes 12345, then 123, then 12.3. Unchecking makes the
		// field editable again with the cursor at the end.
		mCheckBox.setChecked(!mCheckBox.isChecked());
		if (mCheckBox.isChecked())
		{
			mEditText.setText(mTotalPoints/1000/100/10.0 + "");
			mEditText.setFocusable(false);
		}
		else
		{
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
			mEditText.setSelection(mEditText.getText().length());
		}
	}
	
	/**
	 * Checks the target first, then the amount, toasting the hint of the first empty field.
	 * Returns true only after storing mTransferPoints.
	 */
	public boolean checkInputOK()
	{
		String text = mEditTextTgt.getText().toString();
		if (text == null || text.length() == 0)
		{
			MyToast.show(mContext, mEditTextTgt.getHint());
			return false;
		}
		
		text = mEditText.getText().toString();
		if (text == null || text.length() == 0)
		{
			MyToast.show(mContext, mEditText.getHint());
			return false;
		}
		
		// "transfer all" shows a decimal value that is not parsed as a long
		if (mCheckBox.isChecked())
		{
			mTransferPoints = mTotalPoints;
			return true;
		}
		
		try
		{
			// Typed amounts are whole millions: 5 becomes 5,000,000 points and is rejected with a
			// toast if that exceeds the balance. Non-numeric text falls to the catch and shows the
			// amount hint.
			long value = Long.parseLong(text);
			if (value * 1000 * 1000 > mTotalPoints)
			{
				MyToast.show(mContext, "超过最大可转让积分！");
				return false;
			}
			else
			{
				mTransferPoints = mCheckBox.isChecked() ? mTotalPoints : value * 1000 * 1000;
				return true;
			}
		}
		catch (Exception e)
		{
			MyToast.show(mContext, mEditText.getHint());
		}
		
		return false;
	}
	
	public void onCancel()
	{
	}
	
	/**
	 * Pushes a HTTP_GIVEPOINTS event carrying the current user id, the target text and the points
	 * as a decimal string. The listener ignores other event codes. For this one it shows a success
	 * toast, the failure exception's message, or a generic failure toast when no exception is
	 * attached.
	 */
	public void onOK(String text, long points)
	{
		EventBus eventBus = new EventBus();
		eventBus.setListener(new EventListener()
		{
			@Override
			public void onEventRunEnd(Event event) 
			{
				if (EventCode.HTTP_GIVEPOINTS == event.getEventCode())
				{
					if (event.isSuccess())
					{
						MyToast.show(mContext, "赠送成功");
					}
					else
					{
						if (event.getFailException() != null)
						{
							MyToast.show(mContext, event.getFailException().getMessage());
						}
						else
						{
							MyToast.show(mContext, "赠送失败");
						}
					}
				}
			}
		});
		
		eventBus.pushEvent(EventCode.HTTP_GIVEPOINTS, MyApp.mUserInfo.mId, text, points + "");
	}
	
}
