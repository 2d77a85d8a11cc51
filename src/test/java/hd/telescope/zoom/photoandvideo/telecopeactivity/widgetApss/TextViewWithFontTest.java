/*
 * Checks that TextViewWithFont applies a font named in its attributes and that TypefaceCache hands
 * out one shared Typeface for each name. The first test inflates activity_main and expects both
 * camera mode buttons, and a direct cache lookup, to give the same instance. The second test
 * expects a missing file to leave the typeface unset and to write a log line.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.widgetApss;

import static org.junit.Assert.*;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;

import hd.telescope.zoom.photoandvideo.Activity.StartActivity;
import hd.telescope.zoom.photoandvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TextViewWithFontTest {

    @Test
    public void cameraModeButtonsTakeTheNamedFontOnce() {
        StartActivity context = Robolectric.setupActivity(StartActivity.class);
        View camera = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        Typeface font = ((TextViewWithFont) camera.findViewById(R.id.btnColorCamera)).getTypeface();
        assertNotNull(font);
        assertNotEquals(Typeface.DEFAULT, font);
        assertSame(font, ((TextViewWithFont) camera.findViewById(R.id.btnBW)).getTypeface());
        assertSame(font, TypefaceCache.getTypeface(context, "roboto_bold.ttf"));
    }

    @Test
    public void missingFontKeepsTheDefaultAndLogsIt() {
        StartActivity context = Robolectric.setupActivity(StartActivity.class);
        // The font file name is passed through the attribute R.attr.isAdVisible, which is the
        // attribute the view reads it from.
        TextViewWithFont view = new TextViewWithFont(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.isAdVisible, "missing.ttf").build());
        // A null typeface means none was set, which the message calls the default.
        assertNull("the default typeface", view.getTypeface());
        assertTrue(ShadowLog.getLogsForTag("Info").stream()
                .anyMatch(log -> log.msg.startsWith("Could not get typeface 'missing.ttf'")));
    }
}
