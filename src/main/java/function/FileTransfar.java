package function;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileTransfar {

	/**
	 * ファイル、またはフォルダを中身ごとコピーする
	 * @param srcPath	コピー元
	 * @param destPath	コピー先
	 * @return コピー先が既にある場合　false
	 * @throws IOException コピー先のフォルダがない場合など
	 */
	public static boolean copy(String srcPath,String destPath) throws IOException{
		File src = new File(srcPath);
		File dest = new File(destPath);
		//既にある場合はコピーしない
		if(dest.exists())	return false;
		if(src.isDirectory()){
			Files.createDirectory(dest.toPath());
			for(File f:src.listFiles())	copy(f.getPath(), destPath + File.separator + f.getName());
		}else{
			Files.copy(src.toPath(), dest.toPath());
		}
		return true;
	}

}
