package jp.co.talvito.bcp.library;

/**
 * POSTNET and customer barcodes: a barcode figure whose type character comes from [Extention].
 */
class PostCode extends Barcode {
    public PostCode(Generate.ProfileInterface profInterface) {
        super(profInterface);
    }
}
