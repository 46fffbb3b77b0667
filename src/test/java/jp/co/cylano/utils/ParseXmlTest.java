/*
 * Compiles page text with PageEncoder into reply bytes, decodes them with ParseXml, then checks
 * which component classes come out, in order, plus a few of their fields. decode puts the same
 * Page header in front of every page. types reduces a page to the simple class names of its
 * top-level components, so a nested tag shows up there only when it failed to nest.
 */
package jp.co.cylano.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.cylano.entity.AnchorEntity;
import jp.co.cylano.entity.CompareGroupEntity;
import jp.co.cylano.entity.Components;
import jp.co.cylano.entity.DataOperator;
import jp.co.cylano.entity.FileBrowseEntity;
import jp.co.cylano.entity.FrameEntity;
import jp.co.cylano.entity.HyperLinkEntity;
import jp.co.cylano.entity.LineEntity;
import jp.co.cylano.entity.MenuEntity;
import jp.co.cylano.entity.PageEntity;
import jp.co.cylano.entity.SubxmlEntity;
import jp.co.cylano.entity.TableEntity;
import pageserver.PageEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pages compiled by the page server stand-in, decoded by ParseXml as HTActivity decodes a reply. */
@RunWith(RobolectricTestRunner.class)
public class ParseXmlTest {

    /**
     * Joins the element lines with newlines after a fixed Page header and encodes them in UTF-8,
     * with an empty map passed to the encoder.
     */
    private static PageEntity decode(String... elements) throws Exception {
        byte[] bytes = new PageEncoder(StandardCharsets.UTF_8, new HashMap<String, String>())
                .encode("Page url=p bitmap=1\n" + String.join("\n", elements));
        // Decodes as a tcp reply in utf-8 with the test application as context.
        return new ParseXml(bytes, "tcp", "utf-8", RuntimeEnvironment.getApplication()).getPageData();
    }

    private static List<String> types(PageEntity page) {
        List<String> types = new ArrayList<>();
        for (Components c : page.getComponentsList()) {
            types.add(c.getClass().getSimpleName());
        }
        return types;
    }

    @Test
    public void layoutTagsReachTheirOwnParsers() throws Exception {
        // Eleven lines yield seven top-level components. Tr, Td, Text and TdEnd fold into the
        // Table. The Item is both a top-level component and the FileBrowse's first item.
        PageEntity page = decode(
                "FileBrowse x=1 y=3 hight=3 width=12 title=Files url=browse",
                "Item x=1 size=1 type=1 name=sample.txt url=sample.txt",
                "Anchor x=14 y=3 width=4 hight=2 alt=anchor url=reply",
                "Table x=1 y=7 border=1 width=10 height=2",
                "Tr height=1",
                "Td width=5",
                "Text mode=0 size=1 x=0 y=0 value=cell",
                "TdEnd",
                "HyperLink x=1 y=10 size=1 url=sample.txt value=sample.txt",
                "Frame x=1 y=11 border=1 width=10 height=2 title=Frame",
                "Line startx=1 starty=14 endx=10 endy=14 border=1 bg=FFFFFF fg=000000");
        // Indices used below: 0 FileBrowse, 2 Anchor, 3 Table, 4 HyperLink, 5 Frame, 6 Line.
        assertEquals("[FileBrowseEntity, ItemEntity, AnchorEntity, TableEntity, HyperLinkEntity, FrameEntity,"
                + " LineEntity]", types(page).toString());
        List<Components> list = page.getComponentsList();
        assertEquals("sample.txt", ((FileBrowseEntity) list.get(0)).getItemList().get(0).getName());
        assertEquals("reply", ((AnchorEntity) list.get(2)).getUrl());
        // One row with one cell: the Text inside the Td does not open a second cell.
        assertEquals(1, ((TableEntity) list.get(3)).getRowList().get(0).getTdList().size());
        assertEquals("sample.txt", new String(((HyperLinkEntity) list.get(4)).getValue()));
        assertEquals("Frame", ((FrameEntity) list.get(5)).getTitle());
        // fg=000000 carries no alpha, yet Color.BLACK is opaque black, so the parser must supply
        // full opacity.
        assertEquals(Color.BLACK, ((LineEntity) list.get(6)).getFgColor());
    }

    @Test
    public void menuOptionsFollowTheirMenuAndDataOperatorStandsAlone() throws Exception {
        // The first Menu owns two options, each with one value, and the second Menu owns one
        // option. Compare and its group, value and option lines go to page.getCompare() rather
        // than the component list. The Text after Subxml belongs to the popup.
        PageEntity page = decode(
                "Menu mode=0 size=1 starty=1 endy=4 pageSize=3 type=1 url=reply member=2 height=1",
                "MenuOption x=1 y=1 key=1 url=reply value=One member=1",
                "MenuOptionValue x=3 value=one",
                "MenuOption x=1 y=2 key=2 url=reply value=Two member=1",
                "MenuOptionValue x=3 value=two",
                "Menu mode=0 size=1 starty=5 endy=6 pageSize=1 type=1 url=reply member=1 height=1",
                "MenuOption x=1 y=5 key=3 url=reply value=Three member=1",
                "Compare split=, url=reply",
                "CompareGroup operation=1",
                "CompareValue dataName=1 value=A",
                "CompareOption option=1 subXml=popup",
                "Dataset split=, name=codes value=A,B",
                "DataOperator mode=1 sep=, master=codes keycolm=0 keydata=A outputcolm=0 name=out",
                "Subxml bitmap=1 dialog=2 width=10 height=5 name=popup",
                "Text mode=0 size=1 x=1 y=1 value=Popup");
        // Ten lines give five top-level components: the Compare lines and the popup's Text are
        // absent from this list.
        assertEquals("[MenuEntity, MenuEntity, DatasetEntity, DataOperator, SubxmlEntity]", types(page).toString());
        MenuEntity menu = (MenuEntity) page.getComponentsList().get(0);
        assertEquals(2, menu.getMenuOptionList().size());
        assertEquals("Two", menu.getMenuOptionList().get(1).getValue());
        assertEquals("two", menu.getMenuOptionList().get(1).getMenuOptionValueList().get(0).getValue());
        assertEquals(1, ((MenuEntity) page.getComponentsList().get(1)).getMenuOptionList().size());
        // Puts the three counts in one string so a failure shows all of them together.
        CompareGroupEntity group = page.getCompare().getGroupList().get(0);
        assertEquals("1 1 1", page.getCompare().getGroupList().size() + " " + group.getValueList().size() + " "
                + group.getOptionList().size());
        assertEquals("codes", ((DataOperator) page.getComponentsList().get(3)).getMaster());
        SubxmlEntity popup = (SubxmlEntity) page.getComponentsList().get(4);
        assertEquals(2, popup.getDialog());
        // The popup keeps its own component list, which holds the Text that follows it.
        assertEquals("TextEntity", popup.getComponentsList().get(0).getClass().getSimpleName());
    }
}
