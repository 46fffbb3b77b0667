/*
 * Loads an asset index of calibration files, one "width height filename" line each, and picks the
 * entry best suited to a camera preview size. The constructor parses the index once into a list,
 * and getOptinalCameraParameterFileName matches preview sizes against that list, first by aspect
 * ratio and then by pixel distance. A missing or unreadable index gives an empty list, so every
 * lookup returns an empty name.
 */
package jp.co.jaltavik.ar.artoolkit.Util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * カメラキャリブレーションファイルの一覧をアセットから読み込み，
 * 合致するプレビューサイズの設定ファイルを選択する．
 */
public class CameraParameterManager {

  /** ロガータグ． */
  private static final String TAG = "CameraParameterManager";

  /** カメラパラメータ設定ファイルリスト． */
  private ArrayList<CameraParameterFile> list = null;

  public CameraParameterManager(Context context, String fileName) {
    list = searchCameraParametersInAssets(context, fileName);
  }

  /**
   * カメラパラメータの情報ファイルとその設定ファイルを取得．
   */
  private ArrayList<CameraParameterFile> searchCameraParametersInAssets(Context context, String fileName) {

    ArrayList<CameraParameterFile> ret = new ArrayList<CameraParameterFile>();
    // アセットマネージャの取得．
    AssetManager mg = context.getResources().getAssets();

    InputStream is = null;
    String text = "";
    try {
      is = mg.open(fileName);
      text = convertInputStreamToString(is);
    } catch (IOException e) {
      Log.e(TAG, e.toString());
      // On an open or read failure the empty list is returned.
      return ret;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          Log.e(TAG, e.toString());
        }
      }
    }

    // テキストを改行コードで分離．
    String[] lines = text.split("\n");

    for (String line : lines) {
      // 要素 : "幅 高さ ファイル名"
      String[] fields = line.split(" ");
      // Fields are split on single spaces, so a line with any other count, such as one with
      // doubled spaces, is skipped, as is a line whose width or height is not an integer.
      if (fields.length != 3) {
        continue;
      }
      CameraParameterFile obj = new CameraParameterFile();
      try {
        obj.width = Integer.parseInt(fields[0]);
        obj.height = Integer.parseInt(fields[1]);
        obj.name = new String(fields[2]);
      } catch (NumberFormatException nfe) {
        continue;
      }

      ret.add(obj);
    }

    return ret;
  }

  /**
   * InputStreamのデータを文字列に変換．
   * @param is InputStream
   */
  private String convertInputStreamToString(InputStream is) throws IOException {
    InputStreamReader in = new InputStreamReader(is, "UTF-8");
    BufferedReader bufreader = new BufferedReader(in);
    StringBuffer buff = new StringBuffer();
    // readLine strips both \n and \r\n endings, so re-joining with \n lets the later split work on
    // files with either ending; no trailing newline is added.
    String line = bufreader.readLine();
    while (line != null) {
      buff.append(line);
      line = bufreader.readLine();
      if (line != null) {
        buff.append("\n");
      }
    }

    return buff.toString();
  }

  /**
   * 指定された幅・高さに，最も適当なファイル名を取得する．
   * @param previewWidth 幅.
   * @param previewHeight 高さ．
   * @return プレビューサイズにあったカメラパラメータファイルの名前を返す．
   */
  public String getOptinalCameraParameterFileName(
      int previewWidth, int previewHeight) {
    if (list == null) {
      return "";
    }
    if (previewWidth <= 0 || previewHeight <= 0) {
      return "";
    }
    // The non-positive check above keeps this ratio finite and positive.
    final float previewRatio = (float) previewWidth / (float) previewHeight;

    // 一番近いアスペクト比のファイルを取得．
    String name = "";

    int fileDistance = Integer.MAX_VALUE;
    // アスペクト比に近いキャリブレーションファイルを選択．
    for (CameraParameterFile c : list) {
      // Only entries within 0.005 of the preview ratio compete; among them the smallest |dw|+|dh|
      // wins, and ties keep the earlier line. For a 1280x720 preview (1.778), 640x480 (1.333) is
      // skipped, 1920x1080 scores 640+360=1000 and 1280x720 scores 0, so 1280x720 is chosen.
      float r = (float) c.width / (float) c.height;
      // 順序注意．
      if (Math.abs(r - previewRatio) >= 0.005f) {
        continue;
      }
      int d = Math.abs(c.width - previewWidth) + Math.abs(c.height - previewHeight);
      if (fileDistance > d) {
        fileDistance = d;
        name = c.name;
      }
    }

    // With no ratio match, the nearest entry by the same distance is taken whatever its ratio; an
    // empty list still yields an empty name.
    if (name.equals("")) {
      // アスペクト比に近いファイルがなければ近い画素数のファイルを選択．
      fileDistance = Integer.MAX_VALUE;
      for (CameraParameterFile c : list) {
        int d = Math.abs(c.width - previewWidth) + Math.abs(c.height - previewHeight);
        if (fileDistance > d) {
          fileDistance = d;
          name = c.name;
        }
      }
    }

    return name;
  }

}
