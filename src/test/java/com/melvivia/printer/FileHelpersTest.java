package com.melvivia.printer;

import static com.melvivia.printer.views.FileAbout.ReadWriteFile.*;
import static org.junit.Assert.*;
import adapter.MyListAdapter;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;
import com.melvivia.printer.views.CustomController.LabelListItem;
import com.melvivia.printer.views.LabelPrint.labelFile;
import io.realm.Realm;
import java.io.*;
import java.util.*;
import org.apache.pdfbox.pdmodel.*;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
    String root;
    Context ctx = RuntimeEnvironment.getApplication();
    FrameLayout parent = new FrameLayout(ctx);
    Realm realm = Realm.getDefaultInstance();

    @Before
    public void setUp() { root = TestState.reset(); }

    @Test
    public void savedFilesRoundTripAndOtherClassesAreRefused() throws Exception {
        List<HashMap<String, String>> list = List.of(new HashMap<>(Map.of("L", "a")));
        saveFileToSD(root, "l", list);
        assertEquals(list, readFromSDList(root + "/l"));
        saveStringToFile(root, "j", "{\"k\":1}");
        assertEquals(1, readFromSDJSON(root + "/j").getInt("k"));
        assertNull(readFromSDString(root + "/none"));
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(root + "/x"))) { o.writeObject(new Date()); }
        assertThrows(InvalidClassException.class, () -> readFromSDString(root + "/x"));
    }

    @Test
    public void folderHelpersListCopyMoveAndDelete() throws Exception {
        String src = root + "/s";
        assertTrue(findLabelFile(src).isEmpty());
        saveStringToFile(src + "/sub", "t", "x");
        saveStringToFile(src, "a", "y");
        copyDir(new File(src), new File(root, "copy"));
        assertEquals("x", readFromSDString(root + "/copy/sub/t"));
        moveData(new File(src), new File(root, "moved"));
        assertEquals("y", readFromSDString(root + "/moved/a"));
        assertTrue(findLabelFile(src).contains(src + "/a"));
        deleteDirWihtFile(new File(src));
        assertFalse(new File(src).exists());
    }

    @Test
    public void readPdfContentJoinsEveryPage() throws Exception {
        try (PDDocument d = new PDDocument()) {
            for (String s : new String[]{"Alpha", "Beta"}) {
                PDPage p = new PDPage();
                d.addPage(p);
                try (PDPageContentStream c = new PDPageContentStream(d, p)) {
                    c.beginText(); c.setFont(PDType1Font.HELVETICA, 12); c.showText(s); c.endText();
                }
            }
            d.save(root + "/p.pdf");
        }
        assertEquals("AlphaBeta", readPdfContent(root + "/p.pdf").replaceAll("\\s", ""));
        assertEquals("", readPdfContent(root + "/none.pdf"));
    }

    labelFile rec(String field, String value) {
        return realm.where(labelFile.class).equalTo(field, value).findFirst();
    }

    void glide(MyListAdapter.ViewHolder h, String f) throws Exception {
        h.setImageByGlide(R.id.img_icon, R.id.txt_aname, root + f, realm);
    }

    @Test
    public void setImageByGlideRecordsNewFormatFilesOnce() throws Exception {
        String name = getRandomFileName();
        saveStringToFile(root, "n", "{\"controllerArray\":[],\"thumbnail\":\"\",\"labelName\":\"N\",\"filename\":\"" + name + "\"}");
        saveStringToFile(root, "o", "[{\"Thumbnail\":\"\",\"LabelName\":\"" + name + "\"}]");
        var h = MyListAdapter.ViewHolder.bind(ctx, null, parent, R.layout.label_grid_item, 0);
        glide(h, "/n");
        labelFile first = rec("fileName", name);
        assertEquals("N", first.getLabelName());
        glide(h, "/n");
        assertSame(first, rec("fileName", name));
        glide(h, "/o");
        assertEquals(name, h.getText(R.id.txt_aname));
        assertNull(rec("labelName", name));
    }

    @Test
    public void listModesShowMenuWhenManagedAndHighlightSelection() throws Exception {
        var item = new LabelListItem("p");
        item.isChecked = true;
        var a = new MyListAdapter<LabelListItem>(ctx, null, new ArrayList<>(List.of(item, item)), R.layout.label_template_list) {
            public void bindView(ViewHolder h, LabelListItem o) { h.setText(R.id.txt_aname, "T"); }
        };
        assertEquals(View.GONE, a.getView(0, null, parent).findViewById(R.id.list_menu).getVisibility());
        assertEquals("T", a.getTitle(0));
        a.setManagedState(true);
        View v = a.getView(0, null, parent);
        assertEquals(View.VISIBLE, v.findViewById(R.id.list_menu).getVisibility());
        assertTrue(((CheckBox) v.findViewById(R.id.label_checkbox)).isChecked());
        a.setSelectedPosition(1);
        assertEquals(ctx.getColor(R.color.bg_gray), ((ColorDrawable) a.getView(1, null, parent).getBackground()).getColor());
        saveStringToFile(ctx.getCacheDir() + "/templates", "k", "t");
        a.removeMemDisk(5, "k");
        assertEquals("t", a.getLabel("k"));
        a.removeMemDisk(0, "k");
        assertNull(a.getLabel("k"));
        assertEquals(1, a.getCount());
    }
}
