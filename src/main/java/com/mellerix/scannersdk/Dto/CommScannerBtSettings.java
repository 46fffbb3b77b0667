/*
 * Mutable holder for the scanner's Bluetooth role, starting at AUTO, with one group per role
 * always present: Master names the host by Bluetooth address or local name, with a PIN and a
 * trying time, and Slave holds a PIN, a stealth flag and a waiting time.
 */
package com.mellerix.scannersdk.Dto;

/** The scanner's Bluetooth role: master (it connects to a host) or slave (it waits). */
public class CommScannerBtSettings {
    public enum Mode {
        AUTO, MASTER, SLAVE
    }

    public Mode mode = Mode.AUTO;
    public Master master = new Master();
    public Slave slave = new Slave();

    public static class Master {
        public enum ConnectedTo {
            BtAddress, LocalName
        }

        public enum TryingTime {
            NONE, T30SEC
        }

        public ConnectedTo connectedTo = ConnectedTo.BtAddress;
        public String btAddress = "";
        public String localName = "";
        public String pincode = "";
        public TryingTime tryingTime = TryingTime.NONE;
    }

    public static class Slave {
        public enum WaitingTime {
            NONE, T2MIN, T4MIN, T10MIN, T30MIN
        }

        public String pincode = "";
        public boolean stealth;
        public WaitingTime waitingTime = WaitingTime.NONE;
    }
}
