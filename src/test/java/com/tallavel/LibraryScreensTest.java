/*
 * Runs Robolectric tests that open the library's screens inside MyFragmentActivity and drive them
 * as a user or the system would: clicks on dialogs and popups, touch sequences on a progress row,
 * a list page loaded on a worker thread, a simulated auto-scroll clock and activity recreation.
 * open() builds the host activity from an intent that names a fragment class under FRAGMENT_TAG,
 * and host() gives a plain TitleFragment screen to use as the parent for dialogs and popups. Tests
 * that involve background threads wait on semaphores or TestServer.await. They then idle the main
 * looper so that posted results arrive before the asserts.
 */
package com.tallavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasavia.trafficshare.TestServer;
import com.symeto.lib.tools.ViewHolder;
import com.symeto.lib.tools.file.FileHelper;
import com.tallavel.adapter.AbsListViewAdapter;
import com.tallavel.lib.R;
import com.tallavel.tools.ui.TwoListPopupWindow;
import com.tallavel.ui.ViewHolder.ViewHolderPitti;
import com.tallavel.ui.activity.MyFragmentActivity;
import com.tallavel.ui.activity.ShowTextActivity;
import com.tallavel.ui.dialog.ConfirmDialog;
import com.tallavel.ui.dialog.HintEditDialog;
import com.tallavel.ui.dialog.RadioEditDialog;
import com.tallavel.ui.dialog.SpinnerEditDialog;
import com.tallavel.ui.fragment.ListGridTitleFragment;
import com.tallavel.ui.fragment.ListTitleFragment;
import com.tallavel.ui.fragment.PhotoPagerTitleFragment;
import com.tallavel.ui.fragment.SelectPhotoFragment;
import com.tallavel.ui.fragment.TitleFragment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The library screens open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * setup() takes the activity through create, start and resume, so the named fragment is added
     * and its views exist; the fragment is found later under its class name as tag.
     */
    static MyFragmentActivity open(Class<?> fragment) {
        Intent intent = new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, fragment.getName());
        return Robolectric.buildActivity(MyFragmentActivity.class, intent).setup().get();
    }

    /**
     * A title screen with nothing else on it, used only as the parent for dialogs and popups.
     */
    static MyFragmentActivity host() {
        return open(TitleFragment.class);
    }

    @Test
    public void myFragmentActivityOpensTheFragmentNamedByItsClass() {
        MyFragmentActivity activity = open(TitleFragment.class);
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(TitleFragment.class.getName()) instanceof TitleFragment);
        assertNotNull(activity.findViewById(R.id.title_left_layout));
        // The left title area acts as back and finishes the activity.
        activity.findViewById(R.id.title_left_layout).performClick();
        assertTrue(activity.isFinishing());

        // A class name that cannot be loaded must finish the activity rather than crash it.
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
        // The one-element array lets the anonymous onOK read a value the test changes later; while
        // onOK returns false, OK must leave the dialog open.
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
        // The spinner area shows the second constructor argument as its text.
        assertEquals("spinner", ((TextView) dialog.findViewById(R.id.dse_spinner_text)).getText().toString());
        dialog.findViewById(R.id.dse_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listGridTitleFragmentOpensAsAGrid() {
        MyFragmentActivity activity = open(ListGridTitleFragment.class);
        // The grid variant must put a GridView under the id that list screens use for their list.
        assertTrue(activity.findViewById(R.id.gridview) instanceof GridView);
    }

    @Test
    public void selectPhotoFragmentShowsThePictureDialog() {
        MyFragmentActivity activity = open(SelectPhotoFragment.class);
        SelectPhotoFragment fragment = (SelectPhotoFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SelectPhotoFragment.class.getName());
        fragment.showPictureDialog(activity);
        // The most recently shown dialog is the one showPictureDialog just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.picture_dialog_camera) instanceof Button);
        dialog.findViewById(R.id.picture_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds row texts made of the name plus the index, for example rows("row", 3) gives row0,
     * row1, row2.
     */
    private static List<Object> rows(String name, int count) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(name + i);
        }
        return rows;
    }

    @Test
    public void aPageLoadedInTheBackgroundReachesTheListOnlyWithItsNotice() throws Exception {
        MyFragmentActivity activity = open(ListTitleFragment.class);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        AbsListViewAdapter adapter = (AbsListViewAdapter) list.getAdapter();
        adapter.setList(rows("row", 3));
        adapter.notifyDataSetChanged();
        // Lets the list lay out its three rows before the next page is asked for.
        shadowOf(Looper.getMainLooper()).idle();

        // started tells the test that the load has begun on the worker thread; release holds that
        // thread, so the test decides when the page comes back.
        Semaphore started = new Semaphore(0);
        Semaphore release = new Semaphore(0);
        Thread[] worker = new Thread[1];
        // The callback returns two more rows; it records its thread so the test can join it.
        adapter.setDownloadCallBack((start, end) -> {
            worker[0] = Thread.currentThread();
            started.release();
            release.acquireUninterruptibly();
            return rows("more", 2);
        }, null, null, View.GONE, false);
        // AbsListView reports a scroll as soon as a listener is set, and this starts the load of
        // the next page.
        list.setOnScrollListener(adapter);
        // Fails after 5 seconds instead of hanging if the load never starts.
        assertTrue(started.tryAcquire(5, TimeUnit.SECONDS));
        release.release();
        // After the join, the page is computed and handed off, but it has not reached the list
        // yet.
        worker[0].join();
        // A layout pass that moves the list while the page is on its way to the main thread.
        list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // 3 rows plus the 2 loaded gives 5, so the page arrived through the main thread even
        // though a layout pass ran in between.
        assertEquals(5, list.getCount());
    }

    @Test
    public void twoListPopupShowsBothListsAndHandsOnTheirClicks() {
        MyFragmentActivity activity = host();
        List<String> got = new ArrayList<>();
        // The left list starts with left0 and left1; the right list fills from
        // onRightListDownload.
        TwoListPopupWindow popup = new TwoListPopupWindow(activity, rows("left", 2)) {
            @Override
            public List<Object> onRightListDownload(int start, int end) {
                return rows("right", 3);
            }

            @Override
            public boolean onLeftListItemLongClick(Object object, ViewHolder viewHolder,
                    AdapterView<?> parentView, View view, int position, long id) {
                got.add("long " + object);
                return true;
            }

            @Override
            public void onRightListItemClick(Object object, ViewHolder viewHolder,
                    AdapterView<?> parentView, View view, int position, long id) {
                got.add("click " + object);
            }
        };
        // Turns on loading for the right list, which fills it with right0 to right2.
        popup.setRightDownloadCallBack(true);
        popup.showAsDropDown(activity.findViewById(R.id.title_left_layout));
        ListView left = (ListView) popup.getContentView().findViewById(R.id.ptl_list_left);
        ListView right = (ListView) popup.getContentView().findViewById(R.id.ptl_list_right);
        // Three child views mean that the right list was loaded and laid out.
        TestServer.await(() -> right.getChildCount() == 3);

        // The long-click listener is called directly for position 1, which must pass left1 to
        // onLeftListItemLongClick.
        left.getOnItemLongClickListener().onItemLongClick(left, left.getChildAt(1), 1, 1);
        right.performItemClick(right.getChildAt(2), 2, 2);
        assertEquals(Arrays.asList("long left1", "click right2"), got);
        // A click in the right list must also close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void progressRowTakesUpdatesAgainOnceADragEnds() {
        View row = LayoutInflater.from(host()).inflate(R.layout.item_progress_icon_text_text_icon, null);
        ViewHolderPitti holder = new ViewHolderPitti();
        holder.findViews(row);
        // A fixed width of 300 and a layout pass give the touch view a real size, so the x
        // positions 20 and 150 used below fall inside it.
        row.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        int[] taps = new int[1];
        // Only taps are counted; progress and scroll reports are ignored.
        holder.setOnProgressChangedListener(new ViewHolderPitti.onProgressChangedListener() {
            public void onProgressChanged(int progress) {}

            public void onScroll() {}

            public void onSingleTapUp() {
                taps[0]++;
            }
        });

        // The list takes the move over: the drag ends with a cancel.
        drag(holder.mTouchView, MotionEvent.ACTION_CANCEL);
        // After a drag that was cancelled, new progress must show again.
        holder.updateProgress(30);
        assertEquals(30, holder.mProgressBar.getProgress());
        long t = SystemClock.uptimeMillis();
        // A press and release at one spot with no move is a tap and must be reported exactly once.
        holder.mTouchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        holder.mTouchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 5, 0));
        assertEquals(1, taps[0]);

        // With no listener, a drag that ends normally must still let updates through.
        holder.setOnProgressChangedListener(null);
        drag(holder.mTouchView, MotionEvent.ACTION_UP);
        holder.updateProgress(60);
        assertEquals(60, holder.mProgressBar.getProgress());
    }

    /**
     * Presses at x=20, moves to x=150 after 50 ms and ends with the given action at x=150 after
     * 100 ms, all on one row height.
     */
    private static void drag(View view, int end) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, end, 150, 5, 0));
    }

    /**
     * The photos are passed as drawable resource ids under mPhotoResIdList, next to the fragment's
     * class name.
     */
    private static Intent photos(Class<?> fragment, Integer... resIds) {
        return new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, fragment.getName())
                .putIntegerArrayListExtra("mPhotoResIdList", new ArrayList<>(Arrays.asList(resIds)));
    }

    @Test
    public void photoPagerShowsItsPhotoAgainAfterRecreation() {
        // The scale type is passed as its enum ordinal.
        Intent intent = photos(PhotoPagerTitleFragment.class, R.drawable.icon3add)
                .putExtra("mScaleType", ImageView.ScaleType.CENTER_CROP.ordinal());
        ActivityController<MyFragmentActivity> controller =
                Robolectric.buildActivity(MyFragmentActivity.class, intent).setup();
        // recreate() destroys the activity and builds it again from saved state; the photo and
        // scale type must survive this.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = (ImageView) controller.get().findViewById(R.id.ip_imageview);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertNotNull(image.getDrawable());
    }

    /** A photo pager that notes each page it selects. */
    public static class NotingPager extends PhotoPagerTitleFragment {
        /**
         * Pages in the order they were selected, including those the pager selects by itself.
         */
        final List<Integer> selected = new ArrayList<>();

        @Override
        public void onPageSelected(int page) {
            selected.add(page);
            super.onPageSelected(page);
        }
    }

    @Test
    public void cyclingPagerMovesOnFromTheLastPageOntoTheMirrorPage() {
        // Two photos, cycling on, with auto-scroll every 1000 ms.
        Intent intent = photos(NotingPager.class, R.drawable.icon3add, R.drawable.icon3minus)
                .putExtra("mCycle", true).putExtra("mAutoScroll", true).putExtra("mDelayTime", 1000);
        MyFragmentActivity activity = Robolectric.buildActivity(MyFragmentActivity.class, intent).setup().get();
        NotingPager pager = (NotingPager) activity.getSupportFragmentManager()
                .findFragmentByTag(NotingPager.class.getName());
        // Each step lets one auto-scroll delay pass in simulated time, enough to move past the
        // last real page.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        // Pages 0 and 3 mirror pages 2 and 1; from page 2 the pager goes on to 3, which is swapped for 1.
        assertEquals(Arrays.asList(1, 2, 3, 1), pager.selected);
    }

    @Test
    public void selectPhotoFragmentHandsOnATakenOrPickedPhoto() throws Exception {
        // With cropping on, a taken photo goes on to a crop screen that gets the photo's file URI.
        Intent intent = new Intent().putExtra(MyFragmentActivity.FRAGMENT_TAG, SelectPhotoFragment.class.getName())
                .putExtra("mNeedCrop", true);
        ActivityController<MyFragmentActivity> controller =
                Robolectric.buildActivity(MyFragmentActivity.class, intent).setup();
        SelectPhotoFragment fragment = (SelectPhotoFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(SelectPhotoFragment.class.getName());
        // What the camera button keeps before it starts the camera (whose intent needs the device's
        // media provider).
        String path = fragment.mPhotoPath = FileHelper.createFilePath("temp", "photo.jpg");
        // The screen is rebuilt while the camera app is in front.
        controller.recreate();
        MyFragmentActivity activity = controller.get();
        // The result goes to the rebuilt activity, so the photo path must have outlived
        // recreation; otherwise the crop intent would carry no file.
        activity.onActivityResult(SelectPhotoFragment.CAMERA_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(new File(path)), shadowOf(activity).getNextStartedActivity().getData());

        // A documents provider gives no file path for the picked photo.
        activity = open(SelectPhotoFragment.class);
        Uri picked = Uri.parse("content://com.example.documents/document/7");
        byte[] photo = {1, 2, 3, 4};
        // Makes the content resolver return these bytes for the picked URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        activity.onActivityResult(SelectPhotoFragment.IMAGE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(picked));
        // The confirm screen must get a local file that holds the picked bytes unchanged.
        Intent confirm = shadowOf(activity).getNextStartedActivity();
        String confirmed = confirm.getStringArrayListExtra("mPhotoList").get(0);
        assertArrayEquals(photo, Files.readAllBytes(new File(confirmed).toPath()));
    }
}
