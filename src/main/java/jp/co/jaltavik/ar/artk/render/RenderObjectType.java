/*
 * Shape kinds the builder chooses between: an outlined square or a filled plane.
 */
package jp.co.jaltavik.ar.artk.render;

/**
 * 描画対象タイプ
 * デフォルトはPLANE
 */
public enum RenderObjectType {
    LINEBOX,
    PLANE,
}
