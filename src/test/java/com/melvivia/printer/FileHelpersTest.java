/*
 * Robolectric tests for the ReadWriteFile helpers and for MyListAdapter. Each test starts from the
 * empty root folder that TestState.reset prepares. The tests cover serialized save and read round
 * trips, text and PDF reading, and folder copy, move and delete. They also check how a row's title
 * and Realm record are set for each template format, and how the adapter's managed mode, selection
 * and cache removal appear in the rows it builds.
 */
package com.melvivia.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import adapter.MyListAdapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.FileAbout.ReadWriteFile;
import com.melvivia.printer.views.LabelPrint.labelFile;

import io.realm.Realm;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
    /**
     * Every field uses the Robolectric application; parent only serves as the container passed
     * when rows are inflated.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);
    /**
     * One default Realm is shared by the tests, so records made in one test are looked up through
     * this same instance.
     */
    private final Realm realm = Realm.getDefaultInstance();
    private String root;

    @Before
    public void setUp() {
        // Wipes and recreates the root folder and clears the app's statics, so files from earlier
        // tests cannot satisfy the assertions here.
        root = TestState.reset();
    }

    @Test
    public void savedFilesRoundTripAndOtherClassesAreRefused() throws Exception {
        List<HashMap<String, String>> labels = List.of(new HashMap<>(Map.of("LabelName", "a")));
        ReadWriteFile.saveFileToSD(root, "list", labels);
        // A list of maps written with saveFileToSD reads back equal through readFromSDList.
        assertEquals(labels, ReadWriteFile.readFromSDList(root + "/list"));
        ReadWriteFile.saveStringToFile(root, "json", "{\"k\":1}");
        assertEquals(1, ReadWriteFile.readFromSDJSON(root + "/json").getInt("k"));
        // A path with no file gives null rather than throwing.
        assertNull(ReadWriteFile.readFromSDString(root + "/none"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(root + "/date"))) {
            out.writeObject(new Date());
        }
        // A file holding a serialized Date instead of a String is refused with
        // InvalidClassException instead of being cast.
        assertThrows(InvalidClassException.class, () -> ReadWriteFile.readFromSDString(root + "/date"));
        try (FileOutputStream out = new FileOutputStream(root + "/note.txt")) {
            out.write("plain text".getBytes());
        }
        // ReadTxtFile ends each line it reads with a newline, so a file with no trailing newline
        // still comes back ending in one.
        assertEquals("plain text\n", ReadWriteFile.ReadTxtFile(root + "/note.txt"));
    }

    @Test
    public void folderHelpersListCopyMoveAndDelete() throws Exception {
        String source = root + "/source";
        // Listing a folder that does not exist yet gives an empty list.
        assertTrue(ReadWriteFile.findLabelFile(source).isEmpty());
        ReadWriteFile.saveStringToFile(source + "/sub", "t", "x");
        ReadWriteFile.saveStringToFile(source, "a", "y");
        ReadWriteFile.copyDir(new File(source), new File(root, "copy"));
        assertEquals("x", ReadWriteFile.readFromSDString(root + "/copy/sub/t"));
        // moveData leaves the source file in place, as the assertion two lines down checks, so the
        // source folder still lists a before it is deleted.
        ReadWriteFile.moveData(new File(source), new File(root, "moved"));
        assertEquals("y", ReadWriteFile.readFromSDString(root + "/moved/a"));
        assertTrue(ReadWriteFile.findLabelFile(source).contains(source + "/a"));
        // The whole tree goes, the sub folder included, and not only the files at its top.
        ReadWriteFile.deleteDirWihtFile(new File(source));
        assertFalse(new File(source).exists());
    }

    @Test
    public void readPdfContentJoinsEveryPage() throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (String text : new String[]{"Alpha", "Beta"}) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 12);
                    content.showText(text);
                    content.endText();
                }
            }
            document.save(root + "/pages.pdf");
        }
        // Whitespace is stripped because the extracted text can carry line breaks between pages;
        // only the order Alpha then Beta is checked.
        assertEquals("AlphaBeta", ReadWriteFile.readPdfContent(root + "/pages.pdf").replaceAll("\\s", ""));
        // A missing PDF gives an empty string, not null or an exception.
        assertEquals("", ReadWriteFile.readPdfContent(root + "/none.pdf"));
    }

    private labelFile record(String field, String value) {
        return realm.where(labelFile.class).equalTo(field, value).findFirst();
    }

    private void show(MyListAdapter.ViewHolder holder, String file) throws Exception {
        holder.setImageByGlide(R.id.img_icon, R.id.txt_aname, root + file, realm);
    }

    @Test
    public void setImageByGlideRecordsNewFormatFilesOnce() throws Exception {
        String fileName = ReadWriteFile.getRandomFileName();
        // The new format is a JSON object with a filename field; the old format below is a JSON
        // array of maps with LabelName.
        ReadWriteFile.saveStringToFile(root, "new", "{\"controllerArray\":[],\"thumbnail\":\"\",\"labelName\":\"N\",\"filename\":\"" + fileName + "\"}");
        ReadWriteFile.saveStringToFile(root, "old", "[{\"Thumbnail\":\"\",\"LabelName\":\"" + fileName + "\"}]");
        MyListAdapter.ViewHolder holder = MyListAdapter.ViewHolder.bind(context, null, parent, R.layout.label_grid_item, 0);
        show(holder, "/new");
        labelFile first = record("fileName", fileName);
        assertEquals("N", first.getLabelName());
        show(holder, "/new");
        // A second show of the same file finds the record made by the first, so no duplicate is
        // added.
        assertSame(first, record("fileName", fileName));
        show(holder, "/old");
        // For the old format the title comes from LabelName, but no record is stored under that
        // name.
        assertEquals(fileName, holder.getText(R.id.txt_aname));
        assertNull(record("labelName", fileName));
    }

    @Test
    public void listModesShowMenuWhenManagedAndHighlightSelection() throws Exception {
        LabelListItem item = new LabelListItem("p");
        item.isChecked = true;
        // The same item is added twice, so both positions show as checked and the count starts at
        // 2.
        ArrayList<LabelListItem> items = new ArrayList<>(List.of(item, item));
        MyListAdapter<LabelListItem> adapter = new MyListAdapter<LabelListItem>(context, null, items, R.layout.label_template_list) {
            @Override
            public void bindView(ViewHolder holder, LabelListItem data) {
                holder.setText(R.id.txt_aname, "T");
            }
        };
        // Outside managed mode the row menu stays hidden.
        assertEquals(View.GONE, adapter.getView(0, null, parent).findViewById(R.id.list_menu).getVisibility());
        assertEquals("T", adapter.getTitle(0));
        adapter.setManagedState(true);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.list_menu).getVisibility());
        assertTrue(((CheckBox) row.findViewById(R.id.label_checkbox)).isChecked());
        adapter.setSelectedPosition(1);
        ColorDrawable background = (ColorDrawable) adapter.getView(1, null, parent).getBackground();
        assertEquals(context.getColor(R.color.bg_gray), background.getColor());
        ReadWriteFile.saveStringToFile(context.getCacheDir() + "/templates", "k", "t");
        // Position 5 is past the two rows, so nothing is removed and the cached label k stays
        // readable; position 0 then removes both the cache entry and a row, which takes the count
        // from 2 to 1.
        adapter.removeMemDisk(5, "k");
        assertEquals("t", adapter.getLabel("k"));
        adapter.removeMemDisk(0, "k");
        assertNull(adapter.getLabel("k"));
        assertEquals(1, adapter.getCount());
    }
}
