/*
 * Moves downloaded pictures, or folders of them, into folders chosen by tag, running on its own
 * thread. For each entry in a sorted snapshot of the input list, it takes tags from the ankpixiv
 * map, found by file name. Failing that, it reads them from a side text file through
 * TextController. It copies the entry into every folder that splitmap gives for a matching tag, or
 * into the default folder if no tag matches, and deletes the source only if every copy succeeded.
 * Three counters collect the outcome, which is shown on MainFrame when the run ends.
 */
package function;

import frame.MainFrame;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

public class PictMove extends Thread{

	/**
	 * Tag to destination folder path; each tag found here earns its own copy.
	 */
	HashMap<String,String> splitmap;
	/**
	 * File name to a space-separated tag string; an entry here is used ahead of any side text
	 * file.
	 */
	HashMap<String,String> ankpixivmap;
	File[] allFileAndDir;
	String defaultDir;

	/**
	 * success counts copies, not entries, so a picture copied into two tag folders adds 2.
	 * misstake counts copies that returned false, and error counts copies that threw.
	 */
	int success = 0;
	int misstake = 0;
	int error = 0;

	public PictMove(HashMap<String,String> v_splitmap,HashMap<String,String> v_ankpixivmap,File[] v_allFileAndDir,File v_defaultDir){
		splitmap = v_splitmap;
		ankpixivmap = v_ankpixivmap;
		// The array is cloned, so putting different entries into the caller's array later does not
		// change the list this run walks. Name order takes a picture before its side .txt.
		this.allFileAndDir = v_allFileAndDir.clone();
		Arrays.sort(this.allFileAndDir);
		defaultDir = v_defaultDir.getAbsolutePath();
	}

	public int getMissTake(){
		return this.misstake;
	}

	public int getError(){
		return this.error;
	}

	public int getSuccess(){
		return this.success;
	}

	public void run(){

		String[] tag;
		for(File f:allFileAndDir){

			// Progress advances once per entry, including entries with no tags, which are left
			// where they are.
			MainFrame.mf.setProgress();

			//フラグ
			boolean mapFlg 		= false;	//mapがあるか
			boolean metaFlg 	= false;	//meataファイルがあるか
			boolean flg			= false;
			boolean flgError	= false;	//移動エラーがないか
			boolean flgDelete	= true;		//移動されたフラグ

			//mapがある場合tagをmapからとってくる
			mapFlg = ankpixivmap.containsKey(f.getName());

			File metaFile;
			//meta.txtのパスを受け取る
			String metaFileTxt;
			String[] metaFileMovePath = new String[2];

			//meta.txtがあるかどうか
			if(f.isDirectory())		metaFileTxt = TextController.getMetaFile(f.getAbsolutePath());
			else					metaFileTxt = TextController.PictForTxt(f.getAbsolutePath());
				metaFile = new File(metaFileTxt);
			if(metaFile.exists())	metaFlg = true;

			//タグが取れる場合
			if(mapFlg||metaFlg){

				//ファイルを移動するフォルダを決める

				//mapがある場合最優先でそれを選択
				if(mapFlg){
					tag = ankpixivmap.get(f.getName()).split(" ");
				}
				//meta.txtがある場合
				else{
					//ファイルからtagsを取ってくる
					tag = TextController.loadTags(metaFileTxt);
				}
				//移動先フォルダからタグを探す(該当がなければ既定フォルダへ移動)
				for(String t:tag){
					if(splitmap.containsKey(t)){
						try {
							String srcPath = f.getAbsolutePath();
							String destPath = splitmap.get(t) + File.separator + f.getName();
 							if(FileTransfar.copy(srcPath, destPath)){
 								if(f.isFile()){
 		 							// Only for plain files is the side .txt copied next to the
 		 							// picture's new location; the result of that copy is not
 		 							// counted.
 		 							metaFileMovePath = TextController.ForMetaFile(srcPath, destPath);

 		 							metaFile = new File(metaFileMovePath[0]);
 		 							if(metaFile.exists())
 		 								FileTransfar.copy(metaFileMovePath[0],metaFileMovePath[1]);
 		 						}
 		 						success++;
 							}else{
 								// A false copy result keeps the source, so the entry is never lost
 								// when one destination failed.
 								flgDelete = false;
 		 						misstake++;
 		 					}
						} catch (Exception e) {
							flgError = true;
							error++;
						}
						flg = true;
					}
				}

				//既定フォルダ
				if(!flg){
					try {
						String srcPath = f.getAbsolutePath();
						String destPath = defaultDir + File.separator + f.getName();
						if(FileTransfar.copy(srcPath, destPath)){

							//meta.txtを移動
							if(f.isFile()){
	 							metaFileMovePath = TextController.ForMetaFile(srcPath, destPath);

	 							metaFile = new File(metaFileMovePath[0]);
	 							if(metaFile.exists())
	 								FileTransfar.copy(metaFileMovePath[0],metaFileMovePath[1]);
	 						}
	 						success++;
						}else{
							flgDelete = false;
							misstake++;
						}
					} catch (Exception e) {
						flgError = true;
						error++;
					}
				}

 				//移動に失敗してないときに本体を消す
				if(!flgError&&flgDelete){

					File deleteFile = new File(f.getAbsolutePath());

					if(deleteFile.isDirectory()){
						for(File df:deleteFile.listFiles()) 	df.delete();
					}else{
						// The side .txt name is rebuilt the same way PictForTxt does it, by
						// dropping the last dot segment and appending txt.
						String[] fileName = deleteFile.getName().split("\\.");
						String fileName_str = "";
						for(int k=0;k<fileName.length-1;k++){
							fileName_str += fileName[k] + ".";
						}
						metaFile = new File(deleteFile.getParent()+File.separator+fileName_str+"txt");
						if(metaFile.exists()){
							metaFile.delete();
						}
					}
					deleteFile.delete();
				}

			}

		}

		//結果を表示
		MainFrame.setLabelText("実行結果　移動"+getSuccess()+", 移動なし"+getMissTake()+", エラー"+getError());
		MainFrame.setButtonEnabled(true);

	}


}
