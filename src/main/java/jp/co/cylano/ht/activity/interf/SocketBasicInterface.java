/*
 * Steps of a socket exchange: package a request from a URL and display type, write it, then start
 * reading.
 */
package jp.co.cylano.ht.activity.interf;

import jp.co.cylano.ht.activity.io.CommunicationException;

public interface SocketBasicInterface {

    boolean packageData(String url, String displayType) throws Exception;

    void startRead() throws CommunicationException ;

    void write(int sign) throws CommunicationException ;

}
