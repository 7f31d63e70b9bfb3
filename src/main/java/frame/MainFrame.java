/*
 * Main window of a tool that sorts files from a source folder into destination folders by tag. It
 * keeps a tag-to-folder map, splitmap, and shows it in a two-column table. The map is filled from
 * split.csv in the working directory at startup, or from the Load menu. A successful load enables
 * the other load items and the buttons, lists the source folder and reads the ankpixiv.sqlite
 * filename-to-tags map. The Add, Edit and Delete actions change splitmap and rebuild the whole
 * table; Save and Run hand the map and the chosen paths to other classes. Nearly all state is
 * static, so main must assign mf before any static helper runs.
 */
package frame;

import function.HashMapList;
import function.PictMove;
import function.SQLite;
import function.TextController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SortOrder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * There is one window; main stores it in mf so that the static helpers can reach its table model
 * and title.
 */
public class MainFrame extends JFrame{
	/**
	 * Assigned once in main; PutMap, EditMap, setLabelText and the delete handler dereference it.
	 */
	public static MainFrame mf;
	/**
	 * Created when the class loads and reused on each press of Add; etf, by contrast, is rebuilt
	 * for each edit.
	 */
	private static AddTagFrame adf = new AddTagFrame();
	private static EditTagFrame etf;
	//コントロール
	private static TextController tc = new TextController();
	private static HashMapList hml = new HashMapList();
	private static SQLite sqlite = new SQLite();
	//メインコンポーネント
	private static final long serialVersionUID = 8130604686798190445L;
	private JScrollPane scrollPane;
	private DefaultTableModel dtm;
	private JTable table;
	private JMenuBar menubar;
	private JMenu file,load;
	/**
	 * Static so that the static setLabelText can rewrite them without an instance.
	 */
	private static JLabel ankpixivLabel,fromLabel,defaultLabel,stateLabel;
	private JMenuItem exitItem,loadItem,ankItem,fromItem,defaultItem;
	/**
	 * Static so that setButtonEnabled can switch all five buttons without an instance.
	 */
	private static JButton saveButton,runButton,addButton,editButton,deleteButton;
	//ファイル操作
	private JFileChooser filechooser;
	//フォント
	private final Font font;
	//フレーム情報関係
	private static final String NAME_VER = "PictSplit ver2.6";
	private static final String ANKPIXIV = "ankpixiv.sqlite ";
	private static final String FROM_DIR = "移動元 ";
	private static final String DEFAULT_DIR = "標準移動先 ";
	private final String COLUMN_NAME[] = {"タグ","フォルダパス"};
	private String tag_path[][];
	//処理対象ファイル関係
	public static File splitFile,ankpixivFile,fromFile,defaultFile;
	/**
	 * Maps tag to folder path. PutMap refuses a tag that is already present, so each tag has one
	 * folder.
	 */
	public static HashMap<String,String> splitmap = new HashMap<String,String>(200);
	/**
	 * Replaced whole by each sqlite.Load call; a null result is treated as a failed read.
	 */
	public static HashMap<String,String> ankpixivmap = new HashMap<String,String>(1000);
	/**
	 * Re-listed from fromFile when the source folder changes and again just before each run.
	 */
	public static File[] allFileAndDir;
	//プログレス
	private int cnt = 0;
	private int fileMax = 0;
	
	
	
	/**
	 * font is read before the init methods, which use it. The menu, table, labels, buttons and
	 * status bar go to the frame, centre, north, east and south regions in turn.
	 */
	public MainFrame(){
		font = getFont();
		setTitle(NAME_VER);
		setSize(800, 600);
		setLocationRelativeTo(null);
		setLayout(new BorderLayout());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		//メニュー、テーブル、ラベル配置
		iniMenuBar();
		iniTable();
		iniLabel();
		iniButton();
		iniState();
		
		//ファイル選択初期フォルダ
		filechooser = new JFileChooser(new File("."));
	}
	
	//メニュー初期化処理　メニューオブジェクト生成と機能設定
	private void iniMenuBar(){
		menubar = new JMenuBar();
		menubar.setFont(font);		
		
		//項目名セット
		exitItem = setMenuItem( "終了");
		loadItem = setMenuItem("振り分けファイル");
		ankItem = setMenuItem("ankpixiv.sqlite");
		// The three items stay disabled until a split file loads successfully and setMenuTrue
		// runs.
		ankItem.setEnabled(false);
		fromItem = setMenuItem("移動元");
		fromItem.setEnabled(false);
		defaultItem = setMenuItem("標準移動先");
		defaultItem.setEnabled(false);
		
		//メニューに項目セット
		file = new JMenu("ファイル");
		file.setFont(font);
		file.add(exitItem);
		load = new JMenu("ロード");
		load.setFont(font);
		load.add(loadItem);
		load.add(ankItem);
		load.add(fromItem);
		load.add(defaultItem);
		
		//メニューを装着
		menubar.add(file);
		menubar.add(load);
		setJMenuBar(menubar);
	}
	
	
	//メニュー初期化支援処理　メニューに設定する項目を一元管理
	private JMenuItem setMenuItem(String str){
		JMenuItem menuItem = new JMenuItem(str);
		// Each item gets its own listener. The listener tells items apart by comparing the event
		// source with the item fields.
		menuItem.addActionListener(new MenuItemEvent());
		menuItem.setFont(new Font("Serif",Font.PLAIN,13));
		return menuItem;
	}
	
	
	
	//テーブル設定
	private void iniTable(){
		// The model starts with zero rows, and its column names come from COLUMN_NAME.
		dtm = new DefaultTableModel(COLUMN_NAME,0);
		
		table = new JTable(dtm){
			private static final long serialVersionUID = 2353885668374913255L;
			private final Color evenColor = new Color(240,240,255);
			
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column){
				Component c = super.prepareRenderer(renderer,row,column);
				if(isRowSelected(row)){
					c.setForeground(getSelectionForeground());
					c.setBackground(getSelectionBackground());
				}else{
					c.setForeground(getForeground());
					// row is the view index, so the stripes follow the displayed order even after
					// sorting; rows 0, 2 and 4 get the light blue.
					c.setBackground((row%2 == 0) ? evenColor : getBackground());
				}
				return c;
			}
			// No cell is editable, so table changes only go through the Add, Edit and Delete
			// dialogs.
			public boolean isCellEditable(int row,int column){
				return false;
			}
		};
		
		// Clicking one header cycles ascending, then descending, then unsorted. The third click
		// finds the first sort key descending on the same column and clears all keys instead of
		// calling super.
		TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(dtm){
			@Override
			public void toggleSortOrder(int column){
				if(column>=0 &&
					column<getModelWrapper().getColumnCount() && isSortable(column)){
						List<SortKey> keys = new ArrayList<SortKey>(getSortKeys());
						if(!keys.isEmpty()){
							SortKey sortKey = keys.get(0);
							//降順の次はソート解除
							if(sortKey.getColumn() == column && sortKey.getSortOrder() == SortOrder.DESCENDING){
								setSortKeys(null);
								return;
							}
						}
					}
					super.toggleSortOrder(column);
			}
		};
		table.setRowSorter(sorter);
		JTableHeader tHeader = table.getTableHeader();
		// The edit and delete handlers read view column 0 as the tag and column 1 as the path, so
		// letting users drag columns would swap them.
		tHeader.setReorderingAllowed(false);
		scrollPane = new JScrollPane(table);
		scrollPane.setBackground(Color.GRAY);
		add(scrollPane,BorderLayout.CENTER);
	}
	
	//ラベル配置
	private void iniLabel(){
		//ラベルパネル (レイアウトボックス)
		final JPanel labelPanel = new JPanel();
		labelPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		labelPanel.setLayout(new BoxLayout(labelPanel,BoxLayout.Y_AXIS));
		
		// The labels are created in one order but added in another, so the panel shows ankpixiv,
		// then source, then default destination, top to bottom.
		ankpixivLabel = setLabelL(ANKPIXIV);
		defaultLabel = setLabelL(DEFAULT_DIR);
		fromLabel = setLabelL(FROM_DIR);
		labelPanel.add(ankpixivLabel);
		labelPanel.add(fromLabel);
		labelPanel.add(defaultLabel);
		
		add(labelPanel,BorderLayout.NORTH);
	}
	
	//ボタン配置
	private void iniButton(){
		//コントロールボックス
		final JPanel ctrlPanel = new JPanel();
		ctrlPanel.setLayout(new BoxLayout(ctrlPanel,BoxLayout.Y_AXIS));
		ctrlPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		add(ctrlPanel,BorderLayout.EAST);
			final JPanel ctrlTable = new JPanel();
			ctrlTable.setLayout(new BoxLayout(ctrlTable,BoxLayout.Y_AXIS));
			// The 100-pixel bottom gap sets the table buttons apart from Save and Run.
			ctrlTable.setBorder(BorderFactory.createEmptyBorder(0,0,100,0));
			JLabel titleLabel = setLabelC("テーブル操作");
			addButton = setButton("追加");
			editButton = setButton("編集");
			deleteButton = setButton("削除");
			ctrlTable.add(titleLabel);
			ctrlTable.add(addButton);
			ctrlTable.add(Box.createRigidArea(new Dimension(1,10)));
			ctrlTable.add(editButton);
			ctrlTable.add(Box.createRigidArea(new Dimension(1,10)));
			ctrlTable.add(deleteButton);
		ctrlPanel.add(ctrlTable);
			final JPanel savePanel = new JPanel();
			savePanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
			saveButton = setButton("保存");
			saveButton.setPreferredSize(new Dimension(100,50));
			saveButton.setFont(new Font(null,Font.PLAIN,20));
			savePanel.add(saveButton);
		ctrlPanel.add(savePanel);
			final JPanel runPanel = new JPanel();
			runButton = setButton("実行");
			runButton.setPreferredSize(new Dimension(100,50));
			runButton.setFont(new Font(null,Font.PLAIN,20));
			runPanel.add(runButton);
		ctrlPanel.add(runPanel);
	}
	
	private JButton setButton(String str){
		JButton but = new JButton(str);
		but.setAlignmentX(Component.CENTER_ALIGNMENT);
		but.addActionListener(new ButtonEvent());
		but.setFont(getFont());
		return but;
	}
	
	private void iniState(){
		final JPanel statePanel = new JPanel();
		statePanel.setLayout(new BoxLayout(statePanel, BoxLayout.Y_AXIS));
		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);			//水平区切り
		stateLabel = setLabelL("起動完了");
		statePanel.add(separator);
		statePanel.add(stateLabel);
		add(statePanel,BorderLayout.SOUTH);
	}
	
	//メニューとりあえずtrue
	void setMenuTrue(){
		ankItem.setEnabled(true);
		fromItem.setEnabled(true);
		defaultItem.setEnabled(true);
	}
	//ボタン制御(データ操作)
	public static void setButtonEnabled(boolean enable){
		addButton.setEnabled(enable);
		editButton.setEnabled(enable);
		deleteButton.setEnabled(enable);
		saveButton.setEnabled(enable);
		runButton.setEnabled(enable);
	}
	
	//ラベル文字列
	JLabel setLabelC(String str){
		JLabel label = new JLabel(str);
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		label.setFont(getFont());
		return label;
	}
	
	JLabel setLabelL(String str){
		JLabel label = new JLabel(str);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		label.setFont(getFont());
		return label;
	}
	
	//ラベルセット
	public static void setLabelText(String str){
		mf.setTitle(NAME_VER+" \""+splitFile.getPath()+"\"");
		ankpixivLabel.setText(ANKPIXIV+" \""+ankpixivFile.getPath()+"\"");
		fromLabel.setText(FROM_DIR+"\""+fromFile.getPath()+"\"");
		defaultLabel.setText(DEFAULT_DIR+"\""+defaultFile.getPath()+"\"");
		stateLabel.setText(str);
	}
	
	//プログレス
	public void setProgress(){
		mf.setTitle((++cnt)+"/"+fileMax+" "+NAME_VER+splitFile.getAbsolutePath());
	}
	
	//テーブルデータ設置
	void setTableAll(){
		tag_path = hml.list(splitmap);
		dtm.setRowCount(0);
		for(int i=0;i<tag_path.length;++i){
			dtm.addRow(tag_path[i]);
		}
	}
	
	//追加くん
	public static void PutMap(String tag,String path){
		if(!splitmap.containsKey(tag)){
			splitmap.put(tag,path);
			mf.setTableAll();
		} else {
			JOptionPane.showMessageDialog(null, 
					"\ufffd\ufffd\ufffd\u0142\u0253\ufffd\ufffd\ufffd\ufffd^\ufffdO\ufffd\ufffd\ufffdo\ufffd^\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\u0702\ufffd", 
					"\ufffd^\ufffdO\ufffd\ufffd\ufffd\ufffd\ufffd\u0742\ufffd\ufffd\u0702\ufffd", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	//編集くん
	public static void EditMap(String tag, String path){
		splitmap.remove(tag);
		splitmap.put(tag,path);
		mf.setTableAll();
	}
	
	//削除くん
	public void DeleteMap(String tag){
		splitmap.remove(tag);
		mf.setTableAll();
	}
	
	
	/**
	 * Builds the window, tries split.csv, and shows the window whatever the load result.
	 */
	public static void main(String[] args) {
		mf = new MainFrame();
		// Buttons start disabled and are only enabled once a split file loads.
		setButtonEnabled(false);
		//起動時に同フォルダのsplit.csvがあるか見に行くよ
		splitFile = new File("split.csv").getAbsoluteFile();
		if(splitFile.exists()){
			//あった場合
			if(tc.LoadFile(splitFile)){
				mf.setTableAll();
				mf.setMenuTrue();
				setButtonEnabled(true);
				// The code reads fromFile and ankpixivFile right after a successful load, so both
				// must be set by then.
				allFileAndDir = fromFile.listFiles();
				ankpixivmap = sqlite.Load("filename","tags",ankpixivFile.getAbsolutePath());
				if(ankpixivmap != null){
					setLabelText("起動完了,ankpixiv.sqlite読み込み完了");
				} else {
					setLabelText("起動完了,ankpixiv.sqlite読み込み失敗");
				}
			}
		}
		// If split.csv is missing or fails to load, the window still opens with empty labels and
		// disabled buttons, and the Load menu is the way in.
		mf.setVisible(true);
	}
	
	//テキストファイルフィルター
	class FileFilterForTxt extends FileFilter{
		public boolean accept(File file){
			if(file.isDirectory()){
				return true;
			}
			String name = file.getName();
			int x = name.lastIndexOf('.');
			if(x<0){
				return false;
			}
			String extention = name.substring(x+1).toLowerCase();
			if(extention.equals("csv")){
				return true;
			}
			if(extention.equals("txt")){
				return true;
			}
			return false;
		}
		
		public String getDescription(){
			return "csv,txt";
		}
	}
	
	/**
	 * Accepts only a file named ankpixiv.sqlite, ignoring case.
	 */
	class FileFilterForSqlite extends FileFilter{
		public boolean accept(File file){
			if(file.isDirectory()){
				return true;
			}
			String name = file.getName();
			int x = name.lastIndexOf('.');
			if(x<0){
				return false;
			}
			String lowerName = name.toLowerCase();
			if(lowerName.equals("ankpixiv.sqlite")){
				return true;
			}
			return false;
		}
		
		public String getDescription(){
			return "sqlite";
		}
	}
	
	
	//メニューアイテムイベント
	class MenuItemEvent implements ActionListener{
		/**
		 * Holds the result of the most recent dialog.
		 */
		int button_select;
		FileFilterForTxt ffft = new FileFilterForTxt();
		FileFilterForSqlite fffs = new FileFilterForSqlite();
		
		public void actionPerformed(ActionEvent e){
			//振り分けファイルロード
			if( loadItem == e.getSource() ){
				//ファイル用途設定
				filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				filechooser.setFileFilter(ffft);
				filechooser.setDialogTitle("振り分けファイル選択");
				button_select = filechooser.showOpenDialog(null);
				//ファイル選択された場合(OKボタン押下)
				if(button_select == JFileChooser.APPROVE_OPTION){
					splitFile = filechooser.getSelectedFile();
					boolean flg = tc.LoadFile(splitFile);
					if(flg){
						setLabelText("振り分けファイル読み込み完了");
						setTableAll();
						setMenuTrue();
						setButtonEnabled(true);
						// Repeats the startup steps, but the status text reports only the split
						// load, not the sqlite result.
						allFileAndDir = fromFile.listFiles();
						ankpixivmap = sqlite.Load("filename","tags",ankpixivFile.getAbsolutePath());
					}
				}
			}
			//ankpixiv.sqliteロード
			else if( ankItem == e.getSource() ){
				//ファイル用途設定
				filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				filechooser.setFileFilter(fffs);
				filechooser.setDialogTitle("ankpixiv.sqlite\ufffdI\ufffd\ufffd");
				button_select = filechooser.showOpenDialog(null);
				//ファイル選択された場合(OKボタン押下)
				if(button_select == JFileChooser.APPROVE_OPTION){
					ankpixivFile = filechooser.getSelectedFile();
					ankpixivmap = sqlite.Load("filename","tags",ankpixivFile.getAbsolutePath());
					if(ankpixivmap != null){
						setLabelText("ankpixiv.sqlite読み込み完了");
					} else {
						setLabelText("ankpixiv.sqlite読み込み失敗");
					}
				}
			}
			//移動元ロード
			else if( fromItem == e.getSource() ){
				//ファイル用途設定
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// Directory mode needs no name filter, so the filter left over from a file choice
				// is cleared.
				filechooser.setFileFilter(null);
				filechooser.setDialogTitle("移動元フォルダ選択");
				button_select = filechooser.showOpenDialog(null);
				//ファイル選択された場合(OKボタン押下)
				if( button_select == JFileChooser.APPROVE_OPTION ){
					fromFile = filechooser.getSelectedFile();
					// A new source folder is listed at once so that Run sees its current contents.
					allFileAndDir = fromFile.listFiles();
					setLabelText("移動元フォルダ変更");
				}
			}
			//標準移動先ロード
			else if( defaultItem == e.getSource() ){
				//ファイル用途設定
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				filechooser.setFileFilter(null);
				filechooser.setDialogTitle("標準移動先フォルダ選択");
				button_select = filechooser.showOpenDialog(null);
				//ファイル選択された場合(OKボタン押下)
				if( button_select == JFileChooser.APPROVE_OPTION ){
					defaultFile = filechooser.getSelectedFile();
					setLabelText("標準移動先フォルダ変更");
				}
			}
			else if( exitItem == e.getSource() ){
				System.exit(0);
			}
		}
	}
	
	
	/**
	 * One instance per button; the handler dispatches by comparing the event source with the
	 * button fields.
	 */
	class ButtonEvent implements ActionListener{
		
		public void actionPerformed(ActionEvent e){
			//追加
			if(addButton == e.getSource()){
				adf.setVisible(true);
			}
			//編集
			else if(editButton == e.getSource()){
				// getSelectedRow and getValueAt both use view indexes, so the tag and path match
				// the displayed row under any sort.
				int row = table.getSelectedRow();
				if(row != -1){
					// Opens a fresh edit dialog preloaded with the selected tag and path.
					etf = new EditTagFrame(table.getValueAt(row, 0).toString(),table.getValueAt(row, 1).toString());
					etf.setVisible(true);
				}
			}
			//削除
			else if(deleteButton == e.getSource()){
				// The dialog shows before the selection is checked; with no row selected,
				// answering Yes does nothing.
				int state = JOptionPane.showConfirmDialog(null, 
						"削除しますか？",
						"タグが存在します", 
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if( state == JOptionPane.YES_OPTION ){
					int row = table.getSelectedRow();
					if(row != -1){
						mf.DeleteMap(table.getValueAt(row, 0).toString());
					}
				}
			}
			//保存
			else if(saveButton == e.getSource()){
				// The status changes only when SaveFile returns true.
				if(tc.SaveFile(splitmap.size(), fromFile.getPath(), 
						splitFile.getPath(), defaultFile.getPath(), ankpixivFile.getPath())){
					setLabelText("保存完了");
				}
			}
			//実行
			else if(runButton == e.getSource()){
				// Re-listed here so that files added since loading are included; fileMax counts
				// every entry, folders too.
				allFileAndDir = fromFile.listFiles();
				fileMax = allFileAndDir.length;
				cnt = 0;
				PictMove pm = new PictMove(splitmap,ankpixivmap,allFileAndDir,defaultFile);
				setLabelText("実行中…");
				// PictMove enables the buttons again when it shows the result.
				setButtonEnabled(false);
				// The buttons are disabled before the move starts, so the map and paths can't be
				// changed through them while it runs.
				pm.start();
			}
		}
	}
}
