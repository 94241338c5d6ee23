/*
 * Robolectric tests of TextActivity, which builds a text layer, run with native graphics so
 * drawing produces real pixels. setUp grants storage, then fetches and applies the server's
 * settings before the activity is built. Each test clicks one of the activity's options and checks
 * the demo TextView's text, typeface, size, shader or drawn pixels. The last test checks the PNG
 * returned on apply and its addition to MainActivity.
 */
package com.welralio.tattoodesigns;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.welralio.tattoodesigns.TestSupport.app;
import static com.welralio.tattoodesigns.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text layers: the text, font, style, size, colour and texture, and the PNG the editor adds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /**
     * Both fields are set again by setUp before every test.
     */
    private TextActivity activity;
    private TextView preview;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        // Settings are stored and applied before the activity is created, so the activity sees
        // them from its first lifecycle call.
        TestSupport.loadSettings();
        activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        preview = activity.findViewById(R.id.txt_demo_view);
    }

    /**
     * Builds the dialog activity from the intent TextActivity started, in place of the system
     * launching it.
     */
    private static EditTextDialogActivity editDialog(Intent intent) {
        return Robolectric.buildActivity(EditTextDialogActivity.class, intent).setup().get();
    }

    @Test
    public void editTextReturnsTheNewTextOrKeepsTheOldOnCancel() {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.lay_main_add_edit_text).performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(EditTextDialogActivity.class.getName(), open.getComponent().getClassName());

        // The dialog opens prefilled with the preview's current text.
        EditTextDialogActivity dialog = editDialog(open);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.edt_comment);
        assertEquals(preview.getText().toString(), field.getText().toString());
        field.setText("Mom");
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isFinishing());
        // receiveResult hands the dialog's result back to TextActivity, as a finished activity's
        // result would arrive.
        shadow.receiveResult(open, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals("Mom", preview.getText().toString());

        // A second dialog from the same intent, this time cancelled after typing; the preview must
        // keep "Mom".
        EditTextDialogActivity cancelled = editDialog(open);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_comment)).setText("Dad");
        TestSupport.pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        shadow.receiveResult(open, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertEquals("Mom", preview.getText().toString());
    }

    @Test
    public void fontStyleAndSizeChangeThePreview() throws Exception {
        activity.findViewById(R.id.lay_main_font_face).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fontface).getVisibility());
        RecyclerView fonts = activity.findViewById(R.id.list_font_face);
        // Fonts load off the main thread, so the wait is for three bound rows; the first row's tag
        // is its font file name.
        waitUntil(() -> fonts.getChildCount() == 3);
        Typeface before = preview.getTypeface();
        fonts.getChildAt(0).performClick();
        assertNotEquals(before, preview.getTypeface());
        assertEquals("Mono.ttf", fonts.getChildAt(0).getTag());

        activity.findViewById(R.id.lay_main_font_style).performClick();
        AlertDialog styles = (AlertDialog) ShadowDialog.getLatestDialog();
        // Four styles are offered: index 3 sets bold and italic, and index 0 returns to normal.
        assertEquals(4, styles.getListView().getAdapter().getCount());
        styles.getListView().performItemClick(null, 3, 3);
        assertTrue(preview.getTypeface().isBold() && preview.getTypeface().isItalic());
        activity.findViewById(R.id.lay_main_font_style).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals(Typeface.NORMAL, preview.getTypeface().getStyle());

        ((SeekBar) activity.findViewById(R.id.seek_bar_text_size)).setProgress(50);
        // Progress 50 means 50 sp, converted to pixels with the display metrics, within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, app().getResources().getDisplayMetrics()),
                preview.getTextSize(), 0.01f);
    }

    @Test
    public void colourPaintsSolidAndTexturePaintsTheImage() throws Exception {
        activity.findViewById(R.id.lay_main_font_color).performClick();
        // laidOut sizes the dialog at 320 wide and at most 470 high, without which the wheel has
        // no size to touch; the touch lands at its centre.
        View wheel = TestSupport.findView(TestSupport.laidOut(ShadowDialog.getLatestDialog()), "ColorWheelView");
        TestSupport.touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        TestSupport.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(preview.getPaint().getShader() instanceof LinearGradient);
        // A solid colour is drawn through a LinearGradient shader; the pixel check requires
        // exactly 0x80FFFFFF somewhere in the preview.
        assertNotNull(TestSupport.findColor(preview, 0x80FFFFFF));

        activity.findViewById(R.id.lay_main_font_texture).performClick();
        RecyclerView textures = activity.findViewById(R.id.list_texture);
        // Textures are files under the app's files folder; the second row's tag is its path.
        waitUntil(() -> textures.getChildCount() == 2);
        assertTrue(((String) textures.getChildAt(1).getTag()).endsWith("/files/textures/2.png"));
        textures.getChildAt(1).performClick();
        // The texture image loads asynchronously, so the wait is for the BitmapShader to appear.
        waitUntil(() -> preview.getPaint().getShader() instanceof BitmapShader);
        // the second texture is yellow: the glyphs take its colour
        assertNotNull(TestSupport.findColor(preview, 0xFFFFD54F));
    }

    @Test
    public void applyRendersThePreviewAndTheEditorAddsIt() throws Exception {
        View frame = activity.findViewById(R.id.frm_txt_view_layout);
        // Applying finishes the activity with RESULT_OK and the PNG path in its text_path extra.
        activity.findViewById(R.id.img_applay).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("text_path");
        assertEquals(new File(app().getFilesDir(), "Text_1.png").getAbsolutePath(), path);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to compare the PNG's size with the frame's
        // measured size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(frame.getMeasuredWidth(), size.outWidth);
        assertEquals(frame.getMeasuredHeight(), size.outHeight);

        // The editor is built with an empty crop_path, so it starts with an empty sticker view.
        Intent editorIntent = new Intent(app(), MainActivity.class).putExtra("crop_path", "");
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, editorIntent).setup().get();
        // Request code 214 with a text_path adds exactly one sticker and starts no other activity.
        editor.onActivityResult(214, Activity.RESULT_OK, new Intent().putExtra("text_path", path));
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.mContentStickerView)).getChildCount());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
