/*
 * A face picker panel: init inflates a layout holding a grid of face images, a hidden image, a
 * backspace button and a message EditText. Tapping a grid cell records its position and inserts
 * that face's text, passed through TextToFace.replace, at the cursor. The backspace button sends a
 * delete key down/up pair into the same EditText. The grid adapter and getFaceID both index
 * TextToFace.mFaceNames by position, so a cell's position names the same face in both. getFaceID
 * keeps returning the last tapped face until clearFaceID resets it.
 */
package com.tallavel.tools.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallavel.lib.R;
import com.tallavel.tools.TextToFace;

public class FaceLayout extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Context				mContext;
	private LayoutInflater		mInflater;
	private View				mLayout;
	private GridView			mGridView;
	private FaceLayoutAdapter	mAdapter;
	private ImageView			mImage;
	private ImageView			mBackSpace;
	private EditText			mMessage;
	/**
	 * Position of the last tapped grid cell; -1 means none, which makes getFaceID return null.
	 */
	private int					mSelectedPosition	= -1;

	public FaceLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FaceLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Every constructor calls this, so the children and listeners exist before any other method
	 * runs; the layout is inflated with this view as its parent, so lookups through mLayout find
	 * children attached to this view.
	 */
	public void init() {
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = mInflater.inflate(R.layout.layout_face, this);
		mAdapter = new FaceLayoutAdapter(mContext);
		mGridView = mLayout.findViewById(R.id.layout_face_gridview);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mImage = mLayout.findViewById(R.id.layout_face_image);
		mImage.setVisibility(GONE);
		mBackSpace = mLayout.findViewById(R.id.layout_face_backspace);
		mBackSpace.setOnClickListener(this);
		mMessage = mLayout.findViewById(R.id.layout_face_message);
	}

	public void setMessage(String text) {
		// Null input leaves the current text as it is.
		if (text != null) {
			mMessage.setText(TextToFace.replace(text));
			mMessage.setSelection(text.length());
		}
	}

	public String getMessage() {
		return mMessage.getText().toString();
	}

	/**
	 * Sends KEYCODE_DEL down then up to the EditText, so deletion goes through the editor's own
	 * key handling at the cursor rather than editing the text here.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.layout_face_backspace) {
			KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			KeyEvent keyUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DEL);
			mMessage.onKeyDown(KeyEvent.KEYCODE_DEL, keyDown);
			mMessage.onKeyUp(KeyEvent.KEYCODE_DEL, keyUp);
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mSelectedPosition = position;
		// The face text is looked up by grid position and converted by TextToFace.replace before
		// insertion at the selection start, so getMessage returns the replaced form.
		String sText = TextToFace.getFaceText(position);
		Editable message = mMessage.getText();
		message.insert(mMessage.getSelectionStart(),
				TextToFace.replace(sText));
	}

	/**
	 * 获取表情ID
	 * @return - 有效或为null
	 */
	public String getFaceID() {
		// The range check covers the -1 reset value and any position outside the current face name
		// list.
		if (mSelectedPosition >= 0 && mSelectedPosition < TextToFace.mFaceNames.size()) {
			return TextToFace.mFaceNames.get(mSelectedPosition);
		}
		return null;
	}

	/**
	 * 清空表情ID
	 */
	public void clearFaceID() {
		mSelectedPosition = -1;
	}

	/**
	 * Grid adapter: each position maps to a name in TextToFace.mFaceNames, and that name to an
	 * entry in TextToFace.mFaces whose mPhotoResID is the drawable shown in the cell.
	 */
	public class FaceLayoutAdapter extends BaseAdapter {
		private Context				mContext;
		private LayoutInflater		mInflater;

		public FaceLayoutAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return TextToFace.mFaceNames.size();
		}

		public Object getItem(int position) {
			// Returns the drawable id boxed as an Object; getView casts it back to Integer.
			return TextToFace.mFaces.get(TextToFace.mFaceNames.get(position)).mPhotoResID;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when the grid offers one; only a null convertView inflates a
			// new item_face layout.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_face, null);
			}
			ImageView faceImage = convertView
					.findViewById(R.id.item_face_image);
			faceImage.setImageResource((Integer) this.getItem(position));
			return convertView;
		}

	}
}
