package com.tallavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallavel.lib.R;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.activity.ShowTextActivity;
import com.tallavel.ui.dialog.ConfirmDialog;
import com.tallavel.ui.dialog.HintEditDialog;
import com.tallavel.ui.dialog.RadioEditDialog;
import com.tallavel.ui.dialog.SpinnerEditDialog;
import com.tallavel.ui.fragment.ListGridTitleFragment;
import com.tallavel.ui.fragment.SelectPhotoFragment;
import com.tallavel.ui.fragment.TitleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The library screens open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    static MyFragmentActivity open(Class<?> fragment) {
        Intent intent = new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, fragment.getName());
        return Robolectric.buildActivity(MyFragmentActivity.class, intent).setup().get();
    }

    static MyFragmentActivity host() {
        return open(TitleFragment.class);
    }

    @Test
    public void myFragmentActivityOpensTheFragmentNamedByItsClass() {
        MyFragmentActivity activity = open(TitleFragment.class);
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(TitleFragment.class.getName()) instanceof TitleFragment);
        assertNotNull(activity.findViewById(R.id.title_left_layout));
        activity.findViewById(R.id.title_left_layout).performClick();
        assertTrue(activity.isFinishing());

        MyFragmentActivity unknown = Robolectric.buildActivity(MyFragmentActivity.class,
                new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, "no.such.Fragment")).setup().get();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void showTextActivityShowsItsTextAndShrinkCloses() {
        ShowTextActivity activity = Robolectric.buildActivity(ShowTextActivity.class,
                new Intent().putExtra("textToShow", "long text")).setup().get();
        assertEquals("long text", ((TextView) activity.findViewById(R.id.ast_text)).getText().toString());
        activity.findViewById(R.id.ast_shrink).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmDialogOkDismissesOnlyWhenOnOkAgrees() {
        final boolean[] agree = {false};
        ConfirmDialog dialog = new ConfirmDialog(host(), "Title", "Sure?") {
            @Override
            public boolean onOK() {
                return agree[0];
            }
        };
        dialog.show();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.dc_title)).getText().toString());
        assertEquals("Sure?", ((TextView) dialog.findViewById(R.id.dc_content)).getText().toString());
        dialog.findViewById(R.id.dc_ok).performClick();
        assertTrue(dialog.isShowing());
        agree[0] = true;
        dialog.findViewById(R.id.dc_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hintEditDialogHandsItsTextToOnOk() {
        final String[] got = new String[1];
        HintEditDialog dialog = new HintEditDialog(host(), "Name", "hint", "text", "edit hint") {
            @Override
            public boolean onOK(EditText editText) {
                got[0] = editText.getText().toString();
                return true;
            }
        };
        dialog.show();
        ((EditText) dialog.findViewById(R.id.dhe_edit_text)).setText("typed");
        dialog.findViewById(R.id.dhe_ok).performClick();
        assertEquals("typed", got[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void radioEditDialogHandsItsChoiceToOnOk() {
        final boolean[] right = new boolean[1];
        RadioEditDialog dialog = new RadioEditDialog(host(), "Pick", "text") {
            @Override
            public boolean onOK(RadioButton leftRadio, RadioButton rightRadio, EditText editText) {
                right[0] = rightRadio.isChecked();
                return true;
            }
        };
        dialog.show();
        ((RadioButton) dialog.findViewById(R.id.dre_radio_right)).setChecked(true);
        dialog.findViewById(R.id.dre_ok).performClick();
        assertTrue(right[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void spinnerEditDialogCancelCloses() {
        SpinnerEditDialog dialog = new SpinnerEditDialog(host(), "Edit", "spinner", "text") {
            @Override
            public boolean onOK(TextView spinnerText, EditText editText) {
                return true;
            }
        };
        dialog.show();
        assertEquals("spinner", ((TextView) dialog.findViewById(R.id.dse_spinner_text)).getText().toString());
        dialog.findViewById(R.id.dse_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listGridTitleFragmentOpensAsAGrid() {
        MyFragmentActivity activity = open(ListGridTitleFragment.class);
        assertTrue(activity.findViewById(R.id.gridview) instanceof GridView);
    }

    @Test
    public void selectPhotoFragmentShowsThePictureDialog() {
        MyFragmentActivity activity = open(SelectPhotoFragment.class);
        SelectPhotoFragment fragment = (SelectPhotoFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectPhotoFragment.class.getName());
        fragment.showPictureDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.picture_dialog_camera) instanceof Button);
        dialog.findViewById(R.id.picture_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
