/*
 * Contract for turning one byte array into another, as DataParserControl's parsers do.
 */
package jp.co.cylano.io.parser;

/**
 * 把b里面字符给解析出来
 * 
 * 
 */
public interface Parser {

    byte[] parser(byte[] b);

}
