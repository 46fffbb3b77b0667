/*
 * Defines a figure whose LoadFigure always returns false, so loading it never succeeds. Its
 * SetDataCommand only sets control codes and queues no bytes.
 */
package jp.co.talvito.bcp.library;

class Polygon extends Figure {
    public Polygon(Generate.ProfileInterface ProfInterFace) {
        super(ProfInterFace);
    }

    @Override
    public boolean SetDataCommand(int iPrtID, TRANSBLOCK TransBlock, BarSet BarSetData, ComStruct ComStruct) {
        super.SetCtlCode(iPrtID);
        return true;
    }

    @Override
    public boolean LoadFigure(int iPrtID, String PfileName) {
        return false;
    }

    @Override
    protected void finalize() {

    }
}
