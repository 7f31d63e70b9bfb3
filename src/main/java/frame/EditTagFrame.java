/*
 * Reuses the add window, titled "編集", to change an existing tag's folder. The tag is shown but
 * locked. Confirming goes to MainFrame.EditMap and disposes this window.
 */
package frame;

/**
 * 選択した行のフォルダを変更する。タグはそのまま。
 */
public class EditTagFrame extends AddTagFrame{
	private static final long serialVersionUID = -2315749063187504722L;

	public EditTagFrame(String tag,String path){
		super("編集");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		tagField.setText(tag);
		tagField.setEditable(false);
		pathField.setText(path);
	}

	//編集して閉じる
	@Override
	void setMap(String tag,String path){
		MainFrame.EditMap(tag,path);
		dispose();
	}
}
