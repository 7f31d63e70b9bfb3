/*
 * Builds a small window for entering a tag and a destination folder, with a folder-only chooser
 * behind the reference button. Confirming passes the pair to MainFrame.PutMap. The title given to
 * the constructor labels both the window and the confirm button, so a subclass gets a differently
 * named button. Both buttons share one ButtonEvent, which tells them apart by event source.
 * Confirm goes through setMap, which subclasses override. After an add, the window is hidden
 * rather than disposed, so the same instance can be shown again.
 */
package frame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * タグとフォルダを入力して振り分け表に追加する。EditTagFrameはこれを継承して編集に使う。
 */
public class AddTagFrame extends JFrame{
	private static final long serialVersionUID = 4387513722098046221L;
	/**
	 * Protected so EditTagFrame can prefill them and lock the tag field.
	 */
	protected JTextField tagField,pathField;
	private JButton refButton,okButton;
	//フォルダ選択
	private JFileChooser filechooser = new JFileChooser(new File("."));

	public AddTagFrame(){
		this("追加");
	}

	/**
	 * The title also becomes the confirm button's text; the tests find that button by this text
	 * ("追加" or "編集").
	 */
	AddTagFrame(String title){
		setTitle(title);
		// Restricts the chooser to folders, so the path field only ever receives a directory from
		// it.
		filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		filechooser.setDialogTitle("移動先フォルダ選択");

		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		tagField = new JTextField(30);
		pathField = new JTextField(30);
		refButton = new JButton("参照");
		refButton.addActionListener(new ButtonEvent());
		okButton = new JButton(title);
		okButton.addActionListener(new ButtonEvent());
		//パス欄の横に参照ボタン
		final JPanel pathPanel = new JPanel();
		pathPanel.setLayout(new BoxLayout(pathPanel,BoxLayout.X_AXIS));
		pathPanel.add(pathField);
		pathPanel.add(refButton);
		// Every child gets LEFT_ALIGNMENT because BoxLayout offsets children whose X alignments
		// differ.
		for(JComponent c:new JComponent[]{new JLabel("タグ"),tagField,new JLabel("フォルダパス"),pathPanel,okButton}){
			c.setAlignmentX(Component.LEFT_ALIGNMENT);
			c.setFont(getFont());
			panel.add(c);
		}
		add(panel);
		// pack runs first so that setLocationRelativeTo(null) centres the window at its final
		// size.
		pack();
		setLocationRelativeTo(null);
	}

	//追加して閉じる
	void setMap(String tag,String path){
		// The text is stored as typed, with no check here for empty fields. The fields are then
		// cleared so the next showing starts blank.
		MainFrame.PutMap(tag,path);
		tagField.setText("");
		pathField.setText("");
		setVisible(false);
	}

	class ButtonEvent implements ActionListener{
		public void actionPerformed(ActionEvent e){
			//フォルダ選択
			if(refButton == e.getSource()){
				// The path field changes only on approval; cancelling keeps the earlier text.
				if(filechooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
					pathField.setText(filechooser.getSelectedFile().getPath());
				}
			}
			//決定
			else if(okButton == e.getSource()){
				setMap(tagField.getText(),pathField.getText());
			}
		}
	}
}
