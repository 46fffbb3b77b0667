package jp.co.jaltavik.ar.artoolkit.Util;

/**
 * カメラパラメータファイルの情報．
 */
public class CameraParameterFile {

  /** 幅． */
  public int width = 0;
  /** 高さ． */
  public int height = 0;
  /** ファイル名． */
  public String name = "";

}
