package jp.co.talvito.bcp.library;

/**
 * RSS-14 and KIX barcodes: a barcode figure whose type character comes from [Extention].
 */
class Rss14 extends Barcode {
    public Rss14(Generate.ProfileInterface profInterface) {
        super(profInterface);
    }
}
