/*
 * Copies an asset into a directory on the file system under the same relative path and returns the
 * resulting file.
 */
package jp.co.jaltavik.ar.artoolkit.Util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ファイル関連のクラス．
 */
public class UtilFile {

    /**
     * アセットからファイルへコピーする．
     * @param context コンテキスト．
     * @param filename コピーするファイル名（アセット内まで含めたパス）．
     * @param outDirectoryPath コピー先のディレクトリパス．
     * @return コピー先に存在もしくはコピーしたファイルオブジェクト．
     */
    static public File copyAssetToFile(Context context, String filename, String outDirectoryPath) throws IOException {

        // An existing file is returned without reading the asset, so a changed asset is not copied
        // again.
        File f = new File(outDirectoryPath, filename);
        // 対象が存在しない場合のみコピーする．
        if (!f.exists()) {
            // アセットマネージャの取得．
            AssetManager mg = context.getResources().getAssets();

            // 読み込み用ストリーム．
            InputStream is = mg.open(filename);
            // The asset name may contain directories, such as Data/x.dat, so the parent
            // directories under the target are created first.
            try {
                // ディレクトリを作成．
                f.getParentFile().mkdirs();

                // コピー．
                FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
                boolean copied = false;
                try {
                    byte[] b = new byte[1024];
                    int d;
                    while ((d = is.read(b)) >= 0) {
                        fos.write(b, 0, d);
                    }
                    fos.close();
                    copied = true;
                } finally {
                    // If the copy throws, the partial file is deleted so that the exists check
                    // does not accept it later.
                    if (!copied) {
                        f.delete();
                    }
                    fos.close();
                }
            } finally {
                is.close();
            }
        }

        return f;
    }

}
