/*
 * Drives the main window from startup through loading, folder choice, row editing, sorting, saving
 * and running. The tests run in a fixed @Order because each one depends on state the earlier ones
 * leave behind: the loaded file, table rows and chosen folders. start builds a temporary folder
 * tree, an SQLite file and a split.csv, then launches the application. The helpers press buttons
 * on the event thread (click), answer modal dialogs from a background thread (answer) and locate
 * components by type and text (find).
 */
package frame;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import function.TextController;

/**
 * 画面の各操作を起動から順に試す。作業フォルダ(target)にsplit.csvはない。
 */
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainFrameTest {
	@TempDir
	static Path dir;
	static File split,sqlite;
	/**
	 * These buttons start disabled, turn on once a split file is loaded, and are checked again
	 * after a run.
	 */
	static final String[] DATA_BUTTONS = {"追加","編集","削除","保存","実行"};

	@BeforeAll
	static void start() throws Exception{
		// src is the source folder, dog and cat are tag destinations, and def becomes the default
		// destination in test 4.
		for(String d:new String[]{"src","dog","cat","def"})	Files.createDirectory(dir.resolve(d));
		sqlite = dir.resolve("ankpixiv.sqlite").toFile();
		try(Connection conn = DriverManager.getConnection("jdbc:sqlite:"+sqlite)){
			// Each row maps a file name to space-separated tags; a.jpg carries "black cat" and
			// test 8 expects it in cat.
			conn.createStatement().executeUpdate("create table histories(filename text,tags text)");
			PreparedStatement ps = conn.prepareStatement("insert into histories values(?,?)");
			for(String[] r:new String[][]{{"a.jpg","black cat"},{"x.jpg","dog"},{"g.jpg","ghost"}}){
				ps.setString(1,r[0]);
				ps.setString(2,r[1]);
				ps.executeUpdate();
			}
		}
		// Only the dog and cat lines become table rows, which is why the tests expect two rows.
		// The from, split, default and ankpixiv lines are read as settings.
		split = write("split.csv","2\nfrom,"+dir.resolve("old")+"\nsplit,"+dir.resolve("split.csv")+"\ndefault,"+dir.resolve("old")
				+"\nankpixiv,"+sqlite+"\ndog,"+dir.resolve("dog")+"\ncat,"+dir.resolve("cat")+"\n");
		// main starts before any test runs; the first test checks the state after a start without
		// a split.csv.
		MainFrame.main(new String[0]);
	}

	@Test
	@Order(1)
	void startsWithoutSplitFileAndLoadsOneFromMenu() throws Exception{
		assertTrue(MainFrame.mf.isVisible());
		assertNotNull(find(MainFrame.mf,JLabel.class,"起動完了"));
		for(String b:DATA_BUTTONS)	assertFalse(find(MainFrame.mf,JButton.class,b).isEnabled(),b);
		//カンマのない行があると読めない
		answer(write("bad.csv","1\na,b\nc,d\ne,f\ng,h\ndog\n"),0);
		click(find(MainFrame.mf,AbstractButton.class,"振り分けファイル"));
		assertFalse(find(MainFrame.mf,JButton.class,"実行").isEnabled());

		answer(split);
		click(find(MainFrame.mf,AbstractButton.class,"振り分けファイル"));
		for(String b:DATA_BUTTONS)	assertTrue(find(MainFrame.mf,JButton.class,b).isEnabled(),b);
		assertTrue(find(MainFrame.mf,AbstractButton.class,"ankpixiv.sqlite").isEnabled());
		assertEquals(2,table().getRowCount());
		assertTrue(MainFrame.mf.getTitle().contains(split.getPath()));
		assertNotNull(find(MainFrame.mf,JLabel.class,"移動元 \""+dir.resolve("old")+"\""));
		assertEquals("black cat",MainFrame.ankpixivmap.get("a.jpg"));
	}

	@Test
	@Order(2)
	void startLoadsSplitCsvOfWorkingFolder() throws Exception{
		// A split.csv placed in the working folder is read at startup. It is deleted in finally so
		// later runs again start without it.
		File csv = new File("split.csv").getAbsoluteFile();
		Files.copy(split.toPath(),csv.toPath());
		try{
			MainFrame.mf.dispose();
			// The maps are static, so they survive dispose and must be cleared before restarting.
			MainFrame.splitmap.clear();
			MainFrame.main(new String[0]);
		}finally{
			csv.delete();
		}
		assertNotNull(find(MainFrame.mf,JLabel.class,"起動完了,ankpixiv.sqlite読み込み完了"));
		assertEquals(2,table().getRowCount());
		assertTrue(find(MainFrame.mf,JButton.class,"保存").isEnabled());
	}

	@Test
	@Order(3)
	void loadsSqliteFromMenu() throws Exception{
		//histories表のないsqlite
		File empty = Files.createFile(dir.resolve("empty.sqlite")).toFile();
		// The file has no histories table, so loading fails and the map is expected to be null.
		answer(empty,0);
		click(find(MainFrame.mf,AbstractButton.class,"ankpixiv.sqlite"));
		assertNull(MainFrame.ankpixivmap);
		assertNotNull(find(MainFrame.mf,JLabel.class,"ankpixiv.sqlite読み込み失敗"));

		answer(sqlite);
		click(find(MainFrame.mf,AbstractButton.class,"ankpixiv.sqlite"));
		assertEquals("black cat",MainFrame.ankpixivmap.get("a.jpg"));
		assertNotNull(find(MainFrame.mf,JLabel.class,"ankpixiv.sqlite読み込み完了"));
	}

	@Test
	@Order(4)
	void choosesFoldersFromMenu() throws Exception{
		// Each chooser answer is queued just before the menu click that opens that chooser.
		answer(dir.resolve("src").toFile());
		click(find(MainFrame.mf,AbstractButton.class,"移動元"));
		answer(dir.resolve("def").toFile());
		click(find(MainFrame.mf,AbstractButton.class,"標準移動先"));
		assertNotNull(find(MainFrame.mf,JLabel.class,"移動元 \""+dir.resolve("src")+"\""));
		assertNotNull(find(MainFrame.mf,JLabel.class,"標準移動先 \""+dir.resolve("def")+"\""));
	}

	@Test
	@Order(5)
	void addsEditsAndDeletesRows() throws Exception{
		addRow("bird","/b1");
		assertEquals("/b1",MainFrame.splitmap.get("bird"));
		assertEquals(3,table().getRowCount());
		//同じタグはエラーで元のフォルダのまま
		answer(0);
		addRow("bird","/b2");
		assertEquals("/b1",MainFrame.splitmap.get("bird"));

		select("bird");
		click(find(MainFrame.mf,JButton.class,"編集"));
		EditTagFrame etf = (EditTagFrame)showing(EditTagFrame.class);
		assertEquals("bird",etf.tagField.getText());
		assertFalse(etf.tagField.isEditable());
		etf.pathField.setText("/b3");
		click(find(etf,JButton.class,"編集"));
		assertEquals("/b3",MainFrame.splitmap.get("bird"));
		assertEquals("/b3",table().getValueAt(row("bird"),1));

		select("bird");
		// Confirms the deletion prompt.
		answer(JOptionPane.YES_OPTION);
		click(find(MainFrame.mf,JButton.class,"削除"));
		assertFalse(MainFrame.splitmap.containsKey("bird"));
		assertEquals(2,table().getRowCount());
	}

	@Test
	@Order(6)
	void sortsAscendingDescendingThenUnsorted() throws Exception{
		// With rows cat and dog, the first toggle puts cat on top and the second puts dog. The
		// third is expected to clear the sort keys, so the sorter must cycle through three states.
		SwingUtilities.invokeAndWait(() -> table().getRowSorter().toggleSortOrder(0));
		assertEquals(new SortKey(0,SortOrder.ASCENDING),table().getRowSorter().getSortKeys().get(0));
		assertEquals("cat",table().getValueAt(0,0));
		SwingUtilities.invokeAndWait(() -> table().getRowSorter().toggleSortOrder(0));
		assertEquals("dog",table().getValueAt(0,0));
		SwingUtilities.invokeAndWait(() -> table().getRowSorter().toggleSortOrder(0));
		assertTrue(table().getRowSorter().getSortKeys().isEmpty());
	}

	@Test
	@Order(7)
	void saveWritesWhatLoadReadsBack() throws Exception{
		addRow("fox","/fox");
		// Saving goes to saved.csv so that the split file written in start stays unchanged.
		MainFrame.splitFile = dir.resolve("saved.csv").toFile();
		click(find(MainFrame.mf,JButton.class,"保存"));
		HashMap<String,String> saved = new HashMap<String,String>(MainFrame.splitmap);
		File from = MainFrame.fromFile;
		// State is cleared, then TextController.LoadFile reloads the saved file to confirm that
		// the tags, fromFile and ankpixivFile come back unchanged.
		MainFrame.splitmap.clear();
		MainFrame.fromFile = null;
		assertTrue(new TextController().LoadFile(MainFrame.splitFile));
		assertEquals(saved,MainFrame.splitmap);
		assertEquals(from,MainFrame.fromFile);
		assertEquals(sqlite,MainFrame.ankpixivFile);
		// fox is removed so that the run in test 8 sees only dog, cat and ghost.
		MainFrame.mf.DeleteMap("fox");
	}

	@Test
	@Order(8)
	void runSortsEachEntryIntoItsFolders() throws Exception{
		// ghost points at a folder that does not exist, so g.jpg, tagged ghost in SQLite, counts
		// as the error.
		MainFrame.PutMap("ghost",dir.resolve("none").toString());
		write("src/a.jpg","a");										//sqliteのcat
		write("src/x.jpg","x");										//移動先に既にある
		write("dog/x.jpg","old");
		write("src/g.jpg","g");										//移動先フォルダがない
		write("src/b.png","b");										//横のb.txtのdog
		write("src/b.txt","illust.tags.0\ndog\n");
		write("src/c/1.png","c");									//meta.txtのdogとcat
		write("src/c/meta.txt","illust.tags.0\ndog\nillust.tags.1\ncat\n");
		write("src/e.jpg","e");										//合うタグなしは標準移動先へ
		write("src/e.txt","illust.tags.0\nbird\n");
		write("src/m.jpg","m");										//最後の行がillust.tags.Nでもdog
		write("src/m.txt","illust.tags.0\ndog\nillust.tags.1\n");
		write("src/n.jpg","n");										//タグが取れない
		click(find(MainFrame.mf,JButton.class,"実行"));
		// The run finishes in the background with 実行 disabled; polling waits up to 100 × 100 ms =
		// 10 s for it to be enabled again.
		for(int i=0;i<100 && !find(MainFrame.mf,JButton.class,"実行").isEnabled();i++)	Thread.sleep(100);

		assertNotNull(find(MainFrame.mf,JLabel.class,"実行結果　移動6, 移動なし1, エラー1"));
		for(String f:new String[]{"cat/a.jpg","dog/b.png","dog/b.txt","dog/c/meta.txt","cat/c/1.png","def/e.jpg","def/e.txt","dog/m.jpg"})
			assertTrue(Files.exists(dir.resolve(f)),f);
		// A file that already exists at the destination is left untouched.
		assertEquals("old",Files.readString(dir.resolve("dog/x.jpg")));
		String[] left = dir.resolve("src").toFile().list();
		java.util.Arrays.sort(left);
		assertArrayEquals(new String[]{"g.jpg","n.jpg","x.jpg"},left);
		for(String b:DATA_BUTTONS)	assertTrue(find(MainFrame.mf,JButton.class,b).isEnabled(),b);
	}

	/**
	 * Parent folders are created first so nested names such as src/c/1.png work.
	 */
	static File write(String name,String text) throws Exception{
		Path p = dir.resolve(name);
		Files.createDirectories(p.getParent());
		return Files.writeString(p,text).toFile();
	}

	static JTable table(){
		return find(MainFrame.mf,JTable.class,null);
	}

	static int row(String tag){
		// Returns a view row index, so it follows the current sort, or -1 if the tag is missing.
		for(int i=0;i<table().getRowCount();i++)	if(tag.equals(table().getValueAt(i,0)))	return i;
		return -1;
	}

	static void select(String tag) throws Exception{
		SwingUtilities.invokeAndWait(() -> table().setRowSelectionInterval(row(tag),row(tag)));
	}

	static void addRow(String tag,String path) throws Exception{
		click(find(MainFrame.mf,JButton.class,"追加"));
		AddTagFrame adf = (AddTagFrame)showing(AddTagFrame.class);
		adf.tagField.setText(tag);
		adf.pathField.setText(path);
		click(find(adf,JButton.class,"追加"));
		// A successful add hides the window.
		assertFalse(adf.isShowing());
	}

	static Window showing(Class<?> type){
		// The exact class is compared so that an EditTagFrame is never taken for an AddTagFrame.
		// isShowing skips hidden frames that getWindows still lists.
		for(Window w:Window.getWindows())	if(w.getClass() == type && w.isShowing())	return w;
		return null;
	}

	static void click(AbstractButton b) throws Exception{
		// invokeAndWait returns only after the handler returns, including any modal dialog it
		// opens.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	//開くモーダルダイアログに順に答える。ファイル選択にはFile、JOptionPaneには値
	static void answer(Object... values){
		// Polls every 50 ms for a showing JDialog, answers it on the event thread, then waits for
		// it to close before taking the next value. Values therefore match dialogs in the order
		// they open; the class's 60 s @Timeout bounds any wait.
		new Thread(() -> {
			for(Object v:values){
				JDialog d = null;
				while(d == null){
					for(Window w:Window.getWindows())	if(w instanceof JDialog && w.isShowing())	d = (JDialog)w;
					try{ Thread.sleep(50); }catch(InterruptedException e){ return; }
				}
				JOptionPane op = find(d,JOptionPane.class,null);
				JFileChooser fc = find(d,JFileChooser.class,null);
				SwingUtilities.invokeLater(() -> {
					// setValue closes the option pane with that value, and approveSelection acts
					// like pressing the chooser's open button.
					if(op != null)	op.setValue(v);
					else{
						fc.setSelectedFile((File)v);
						fc.approveSelection();
					}
				});
				while(d.isShowing()){
					try{ Thread.sleep(50); }catch(InterruptedException e){ return; }
				}
			}
		}).start();
	}

	static <T> T find(Container c,Class<T> type,String text){
		// Menu items sit in the JMenu's popup, so they are reached through getMenuComponents. The
		// search is depth-first and returns the first match. A non-null text works only with
		// JLabel or AbstractButton types.
		for(Component k:c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c.getComponents()){
			if(type.isInstance(k) && (text == null
					|| text.equals(k instanceof JLabel ? ((JLabel)k).getText() : ((AbstractButton)k).getText())))
				return type.cast(k);
			if(k instanceof Container){
				T t = find((Container)k,type,text);
				if(t != null)	return t;
			}
		}
		return null;
	}
}
