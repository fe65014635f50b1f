/*
 * Checks how ItemTimeline.loadData turns one resource entry into fields, actions and images. Each
 * test builds a JSON array holding one resource object, loads it at index 0 and reads the public
 * fields back. Content entries are Type/Value pairs whose values are split on pipes. The tests pin
 * which types add actions or images, how a malformed entry or a missing key ends the read partway,
 * and that a reload replaces the lists instead of adding to them.
 */
package com.lanbevo.com.adelfia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lanbevo.com.adelfia.Core.Utility;
import com.lanbevo.com.adelfia.Service.Home.ItemTimeline;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ItemTimeline.loadData's reading of one getTimeline/getResource entry, the rules the timeline and detail rest on. */
@RunWith(RobolectricTestRunner.class)
public class ItemTimelineTest {

    /**
     * Builds a one-element array holding a fixed resource (id 7, empty Offset and Category) whose
     * Content takes the given strings two at a time, Type then Value; an odd count throws
     * ArrayIndexOutOfBoundsException on the missing Value.
     */
    private static JSONArray entry(String service, String... content) throws Exception {
        JSONArray c = new JSONArray();
        for (int i = 0; i < content.length; i += 2) {
            c.put(new JSONObject().put("Type", content[i]).put("Value", content[i + 1]));
        }
        return new JSONArray().put(new JSONObject().put("IDResource", "7").put("Title", "Bar l'Arte 2.0")
                .put("Summary", "s").put("Color", "#123456").put("ServiceName", service).put("Offset", "")
                .put("Category", new JSONArray()).put("View", "3").put("Content", c));
    }

    @Test
    public void contentTypesFillTheItem() throws Exception {
        ItemTimeline it = new ItemTimeline();
        it.loadData(entry("EVENTI",
                "DATA", "25-12-2030 20:00", "IMGCOVER", "cover.png|x", "ICON", "icon.png|y", "LONGDESCR", "<p>d</p>",
                "POSITION", "41.1|16.8||Via Roma||", "POSITION", "41.2|16.9||Corso||Teatro|",
                "BTN", "SITOWEB|Sito|#111111|#222222|https://a-very-long-address.example/with/a/long/path|",
                "BTN", "TELEFONO|Chiama|#333333|#444444|080|", "BTN", "ALTRO|Altro|#000000|#FFFFFF|z|",
                "IMG", "a.png|Prima|", "VIDEO", "ignored", "IMG", "b.png|"), 0);
        // An empty Category array leaves the category as an empty string.
        assertEquals("", it.category);
        assertEquals("25-12-2030 20:00", it.data);
        assertEquals("cover.png", it.cover);
        assertEquals("icon.png", it.icon);
        assertEquals("<p>d</p>", it.longDescr);
        // One DATA, two POSITION and three BTN entries make the six actions, in content order; the
        // IMG entries go to images and the VIDEO entry to neither.
        assertEquals(6, it.actions.size());
        assertEquals("DATA", it.actions.get(0).type);
        assertEquals(R.drawable.calendar, it.actions.get(0).icon);
        // The DATA action's title is the raw value passed through Utility.getDataUmana, so the
        // expected text comes from that helper and not from a fixed string.
        assertEquals(Utility.getDataUmana("25-12-2030 20:00"), it.actions.get(0).title);
        // a blank label takes the item's title
        assertEquals("Bar l'Arte 2.0", it.actions.get(1).title);
        // A POSITION value reads as lat|lon||address||label|: the address becomes the subtitle,
        // and lat and lon joined by a comma become the data.
        assertEquals("Via Roma", it.actions.get(1).subtitle);
        assertEquals("41.1,16.8", it.actions.get(1).data);
        assertEquals("Teatro", it.actions.get(2).title);
        // the first BTN is the main action; SITOWEB's long address is cut to 39 characters and "..."
        assertSame(it.actions.get(3), it.firstAction);
        assertEquals("https://a-very-long-address.example/wit...", it.firstAction.subtitle);
        assertEquals("#111111", it.firstAction.bgColor);
        assertEquals("#222222", it.firstAction.fontColor);
        // The TELEFONO button gets the phone icon, while the ALTRO button gets icon 0.
        assertEquals(R.drawable.phone, it.actions.get(4).icon);
        assertEquals(0, it.actions.get(5).icon);
        // IMG values read as url|title|; the empty title after b.png still yields an image, unlike
        // a value with no pipe at all.
        assertEquals(2, it.images.size());
        assertEquals("b.png", it.images.get(1).url);
        assertEquals("Prima", it.images.get(0).title);
        // The share link joins the base URL, the id and the title, with spaces turned to
        // underscores and the apostrophe and dot dropped.
        assertEquals(Utility.mem().baseURL + "risorsa.php?id=7&t=Bar_lArte_20", it.getShareUrl());

        // a second load replaces the actions and images instead of adding to them
        it.loadData(entry("EVENTI", "IMG", "c.png|Terza|"), 0);
        assertEquals(0, it.actions.size());
        assertEquals(1, it.images.size());
    }

    @Test
    public void aBrokenEntryKeepsWhatWasReadAndPharmaciesReadTheirDates() throws Exception {
        // The IMGCOVER value has no pipe yet still sets the cover, while the IMG value without one
        // breaks the parse.
        JSONArray a = entry("FARMACIATURNO", "IMGCOVER", "f.png", "IMG", "only-url", "BTN", "EMAIL|Email|#000000|#FFFFFF|m@x.example");
        a.getJSONObject(0).put("OpenDate", "01-01-2030").put("CloseDate", "03-01-2030");
        ItemTimeline it = new ItemTimeline();
        it.loadData(a, 0);
        assertEquals("01-01-2030", it.openDate);
        assertEquals("03-01-2030", it.closeDate);
        // the IMG without a title stops the parse: the cover stays, the BTN after it is never read
        assertEquals("f.png", it.cover);
        assertEquals(0, it.images.size());
        assertEquals(0, it.actions.size());

        // With OpenDate and View removed the read ends before the content: a fresh item still gets
        // the title, but views, openDate and cover stay empty.
        a.getJSONObject(0).remove("OpenDate");
        a.getJSONObject(0).remove("View");
        ItemTimeline noDates = new ItemTimeline();
        noDates.loadData(a, 0);
        assertEquals("", noDates.openDate);
        assertEquals("Bar l'Arte 2.0", noDates.title);
        assertEquals("", noDates.views);
        assertEquals("", noDates.cover);
    }

    @Test
    public void aPositionWithTwoEmptyFieldsInARowKeepsItsLabel() throws Exception {
        ItemTimeline it = new ItemTimeline();
        it.loadData(entry("EVENTI", "POSITION", "41.1|16.8||||Teatro|"), 0);
        // The label still comes from its own field when the address and the field after it are
        // both empty, and the empty address shows as a single space.
        assertEquals("Teatro", it.actions.get(0).title);
        assertEquals(" ", it.actions.get(0).subtitle);
    }
}
