/*
 * Reads and writes the UTF-8 settings file behind MainFrame's static fields, and builds the side
 * text paths and tag lists that PictMove uses. SaveFile writes, and LoadFile expects, this line
 * order: count, source folder, settings file path, default folder, ankpixiv file, then one
 * tag,path line per splitmap entry. LoadFile ignores the first and third lines and keeps the part
 * after the first comma of the others.
 */
package function;

import frame.MainFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class TextController{

	/**
	 * Turns splitmap into tag/path rows for SaveFile to write.
	 */
	private HashMapList hml = new HashMapList();
	private String[]	str_ar = new String[2];
	private String		str;
	/**
	 * Shared result flag, reset at the start of each load or save.
	 */
	private boolean		flg;

	/**
	 * ファイル読み込み処理
	 * @param f	設定ファイル
	 * @return 失敗した場合　false
	 */
	public boolean LoadFile(File f){

		//失敗フラグ
		flg = false;

		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f),"UTF-8"))) {

			//数と取り込み元
			str = br.readLine();
			str_ar = br.readLine().split(",");
			// A missing line makes readLine return null, and the exception ends the load with
			// false. Fields already set stay changed.
			MainFrame.fromFile = new File(str_ar[1]);

			//既定の移動先
			str = br.readLine();
			str_ar = br.readLine().split(",");
			MainFrame.defaultFile = new File(str_ar[1]);

			//ankpixivファイル
			str_ar = br.readLine().split(",");
			MainFrame.ankpixivFile = new File(str_ar[1]);

			//ファイル群
			if(!MainFrame.splitmap.isEmpty())
				MainFrame.splitmap.clear();
				// splitmap is cleared first, so the file replaces the mapping rather than merging.
				// A tag repeated in the file keeps its last path, and a line with no comma throws,
				// leaving the map partly filled.
				while((str = br.readLine())!=null){
					str_ar = str.split(",");
					MainFrame.splitmap.put(str_ar[0], str_ar[1]);
				}
			flg = true;
		}
		catch(Exception e){
			flg = false;
			JOptionPane.showMessageDialog(null,"\ufffdt\ufffd@\ufffdC\ufffd\ufffd\ufffd\ufffd\u01c2\u074d\ufffd\ufffd\u07c2\u0702\ufffd\ufffd\ufffd\u0142\ufffd\ufffd\ufffd\n"+e,"\ufffdG\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffd\ufffd",JOptionPane.ERROR_MESSAGE);
		}

		return flg;
	}

	/**
	 * 保存処理
	 * @param len		数
	 * @param fromDir	取り込み先
	 * @param split		分割先
	 * @param defaultDir 既定folder
	 * @param sqlite ankpixivのsqlite
	 * @return 失敗した場合　false
	 */
	public boolean SaveFile(int len,String fromDir,String split,String defaultDir,String sqlite){

		String BR = System.getProperty("line.separator");
		//失敗フラグ
		flg = false;


		try{
			// The settings file path is also written as the third line, which LoadFile skips.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(split)),"UTF-8"));

			//数
			bw.write(len+BR);

			//各パス
			bw.write("\ufffd\u0693\ufffd\ufffd\ufffd,"+fromDir+BR);

			bw.write("\ufffdU\ufffd\u856a\ufffd\ufffd,"+split+BR);

			bw.write("\ufffd\u0693\ufffd\ufffd\ufffd,"+defaultDir+BR);

			//ankpixiv
			bw.write("ankpixiv,"+sqlite+BR);

				//タグと振り分け先
				if(!MainFrame.splitmap.isEmpty()){
					// Each row is written as tag,path, matching what LoadFile splits back into
					// splitmap.
					String[][] tag_path = hml.list(MainFrame.splitmap);
					for(int i=0;i<tag_path.length;i++){
						bw.write(tag_path[i][0]+","+tag_path[i][1]+BR);
					}
				}
			bw.close();
			flg = true;
		}
		//保存に失敗した場合
		catch(Exception e){
			flg = false;
			JOptionPane.showMessageDialog(null,"\ufffdt\ufffd@\ufffdC\ufffd\ufffd\ufffd\u024f\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u07c2\u0702\ufffd\ufffd\ufffd\u0142\ufffd\ufffd\ufffd\n"+e,"\ufffdG\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffd\ufffd",JOptionPane.ERROR_MESSAGE);
		}

		return flg;
	}


	/**
	 * Pictファイルのparent　path と meta.txtのパスを作成する
	 * [0]現在のpath
	 * [1]移動先のmeta.txtpath
	 * @param srcPath	移動元のpict file path
	 * @param destPath	移動先のpict file path
	 * @return 移動元と移動先のmeta.txtのパス
	 */
	public static String[] ForMetaFile(String srcPath,String destPath){

		String[] filePath = new String[2];

		File srcFile =  new File(srcPath);
		File destFile =  new File(destPath);


		// Example: src /in/a.jpg and dest /out/cat/a.jpg give [/in/a.txt, /out/cat/a.txt].
		String metaText = PictForTxt(srcFile.getName());
		File metaFile = new File(srcFile.getParent() + File.separator + metaText);
		//移動先
		destPath = destFile.getParent() + File.separator + metaText;

		filePath[0] = metaFile.getAbsolutePath();
		filePath[1] = destPath;

		return filePath;
	}

	/**
	 *
	 * @param pictPath 対象のpict file path
	 * @return 対象のtxt
	 */
	public static String PictForTxt(String pictPath){
		// All dot-separated parts except the last are joined back with dots, so x.y.png gives
		// x.y.txt. A name with no dot yields just "txt".
		String[] fileName = pictPath.split("\\.");
		String fileName_str = "";
		for(int k=0;k<fileName.length-1;k++){
			fileName_str += fileName[k] + ".";
		}
		return fileName_str + "txt";
	}



	/**
	 *
	 * @param dirPath 対象のdir
	 * @return dir内のmeta.txtのパス
	 */
	public static String getMetaFile(String dirPath){
		return dirPath + File.separator + "meta.txt";
	}

	//pictmoveで使う
	public static String[] loadTags(String filepath){

		ArrayList<String> tags_ar		= new ArrayList<String>();

		Pattern p;
		Matcher m;
		//illust.tags.N の次の行をタグとして読む
		p = Pattern.compile("illust.tags.[0-9]+");
		File f = new File(filepath);

		// A missing or unreadable file gives an empty array, which sends PictMove to the default
		// folder.
		if(f.canRead()){
			try (BufferedReader br =
						new BufferedReader(
								new InputStreamReader(
										new FileInputStream(f),"UTF-8"))) {

				while(br.ready()){
					String str = br.readLine();
					m = p.matcher(str);

					if(m.matches()){
						str = br.readLine();
						// A marker on the last line has no next line, so nothing is added.
						if(str != null)	tags_ar.add(str.trim());
					}
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null,"\ufffd\ufffd\ufffd^\ufffde\ufffdL\ufffdX\ufffdg\ufffd\u01c2\u074d\ufffd\ufffd\u074e\ufffd\ufffds\n"+e,"\ufffdG\ufffd\ufffd\ufffd[\ufffd\ufffd\ufffd\ufffd",JOptionPane.ERROR_MESSAGE);
			}
		}

		return tags_ar.toArray(new String[0]);
	}


}
