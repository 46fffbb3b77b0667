package jp.co.talvito.bcp.library;

/**
 * Printer information that one LFM file holds: the printer type and version (piHead), the label
 * size, position, density and issue settings (piConfig), and the copy count (piComm).
 */
class PrinterInfo {

    static class PrinterHead {
        public String piType = "";
        public String piVer = "";
    }

    /**
     * Each group has a flag telling whether its command has gone to the printer. The no-argument
     * setters mark a group as changed, so the next issue sends it again.
     */
    static class PrinterConfig {
        public BXLabelSize LabelSize = new BXLabelSize();
        public BXPosAdjust PosAdjust = new BXPosAdjust();
        public BXDensAdjust DensAdjust = new BXDensAdjust();
        public BXExecute executeCmd = new BXExecute();
        private boolean labelSizeSent = false;
        private boolean posAdjSent = false;
        private boolean densAdjSent = false;
        private boolean exeCmdSent = false;

        public boolean GetLabelSizeSendState() {
            return labelSizeSent;
        }

        public void SetLabelSizeSendState(boolean sent) {
            labelSizeSent = sent;
        }

        public boolean GetPosAdjSendState() {
            return posAdjSent;
        }

        public void SetPosAdjSendState() {
            SetPosAdjSendState(false);
        }

        public void SetPosAdjSendState(boolean sent) {
            posAdjSent = sent;
        }

        public boolean GetDensAdjSendState() {
            return densAdjSent;
        }

        public void SetDensAdjSendState() {
            SetDensAdjSendState(false);
        }

        public void SetDensAdjSendState(boolean sent) {
            densAdjSent = sent;
        }

        public void SetExeCmdSendState() {
            exeCmdSent = false;
        }

        public void Clear() {
            LabelSize.Clear();
            PosAdjust.Clear();
            DensAdjust.Clear();
            executeCmd.Clear();
            labelSizeSent = false;
            posAdjSent = false;
            densAdjSent = false;
            exeCmdSent = false;
        }
    }

    static class PrinterComm {
        public int numCopies = 0;
    }

    public PrinterHead piHead = new PrinterHead();
    public PrinterConfig piConfig = new PrinterConfig();
    public PrinterComm piComm = new PrinterComm();

    public void Clear() {
        piHead = new PrinterHead();
        piConfig.Clear();
        piComm.numCopies = 0;
    }
}
