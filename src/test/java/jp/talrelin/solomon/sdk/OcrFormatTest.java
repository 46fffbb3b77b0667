/*
 * Checks the OCR format rules under Robolectric: which appends the format builder takes and
 * refuses, which format strings makeSolomonFormat parses, and that menu commands and serialized
 * menus carry formats, settings and group names back. Refusals are expected as
 * IllegalArgumentException through refused(), while a trailing new line and an empty format are
 * expected as IllegalStateException and are caught inline.
 */
package jp.talrelin.solomon.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import jp.talrelin.solomon.sdk.SolomonFormat.ControlCharType;
import jp.talrelin.solomon.sdk.SolomonFormat.DelimiterType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The OCR format rules, as the format builder and the menu commands apply them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrFormatTest {

    @Test
    public void builderAcceptsWellFormedFormatsAndRefusesBrokenOnes() {
        SolomonFormatBuilder builder = new SolomonFormatBuilder(false);
        builder.append(ControlCharType.DIGIT, 3);
        builder.append(DelimiterType.HYPHEN);
        // A second delimiter straight after the hyphen, a lower-case 'q' and a new line at this
        // point must each be refused without changing the builder, as the final string holds only
        // the accepted appends.
        refused(() -> builder.append(DelimiterType.PERIOD));
        refused(() -> builder.append('q'));
        refused(() -> builder.append(ControlCharType.NEWLINE));
        builder.appendGroup(7);
        // groupCountMax() is itself out of range, so valid group numbers lie below it.
        refused(() -> builder.appendGroup(OcrGroup.groupCountMax()));
        builder.append('A');
        // Traced: DIGIT three times gives "nnn", the hyphen "-", group 7 "g07" with two digits,
        // then "A".
        assertEquals("nnn-g07A", builder.toSolomonFormat().toString());

        assertEquals("nn\naa", SolomonFormatBuilder.makeSolomonFormat("nn\naa").toString());
        // A format that starts with a new line is refused, and so is one with six lines.
        refused(() -> SolomonFormatBuilder.makeSolomonFormat("\nnn"));
        refused(() -> SolomonFormatBuilder.makeSolomonFormat("a\na\na\na\na\na"));
        // A trailing new line fails with IllegalStateException rather than
        // IllegalArgumentException, so refused() could not catch it.
        try {
            SolomonFormatBuilder.makeSolomonFormat("nn\n");
            fail("a trailing new line was accepted");
        } catch (IllegalStateException e) {
            // refused
        }
        try {
            new SolomonFormatBuilder(false).toSolomonFormat();
            fail("an empty format was accepted");
        } catch (IllegalStateException e) {
            // The message for an empty format must name the minimum character count.
            assertTrue(e.getMessage().contains(String.valueOf(OcrFormat.charCountMin())));
        }
    }

    @Test
    public void menuCommandsCarryFormatsAndTheLicenceCommandIsRefused() {
        SolomonMenuGeneric generic = new SolomonMenuGeneric();
        generic.addFormat(SolomonFormatBuilder.makeSolomonFormat("xx-n.A"));
        SolomonMenu menu = new SolomonMenu();
        // The command string built from one menu is replayed on another, which must end up with
        // the same single format.
        menu.executeCommand(generic.command());
        assertEquals(1, menu.menuGeneric().formatCount());
        assertEquals("xx-n.A", menu.menuGeneric().getFormat(0).toString());

        // The format "n--n", with two delimiters in a row, is passed hex-encoded inside a command
        // and must still be refused.
        refused(() -> menu.executeCommand("OCRVCHFMTBK2K" + OcrFormat.toHexString("n--n") + "KMNUSAV"));
        refused(() -> menu.executeCommand("OCRALLLICACT0123456789"));
        // a setting whose value is no number is refused, not thrown
        assertFalse(generic.executeCommand("OCRVCHTHRx"));
        // a width, whose minimum is 1, comes back from its own command
        generic.setMorphologyCharWidth(1);
        assertEquals(1, SolomonMenuGeneric.deserialize(generic.serialize()).morphologyCharWidth());
    }

    @Test
    public void groupNamesComeBackFromTheSerializedMenu() {
        SolomonMenuGroup group = new SolomonMenuGroup();
        group.addGroup("A,B", new String[] { "A", "B" });
        group.addGroup("", new String[] { "1" });
        SolomonMenuGroup back = SolomonMenuGroup.deserialize(group.serialize());
        assertEquals("A,B", back.groupName(0));
        assertEquals("", back.groupName(1));
    }

    /**
     * Only IllegalArgumentException counts as a refusal: a normal return fails the test, and any
     * other exception propagates and fails it too.
     */
    private static void refused(Runnable r) {
        try {
            r.run();
            fail("accepted");
        } catch (IllegalArgumentException e) {
            // refused
        }
    }
}
