/*
 * Holds one product's id, name, price and currency as text, plus a restore flag; the no-argument
 * constructor marks it unset with id -1 and empty strings, and toString joins all five fields into
 * one line.
 */
package com.melsator.lib;

public class Product {
	public int pId; // id
	public String pName; // name
	public String pPrice; // DefaultPrice
	public String pCurrency; // currency
	public boolean pRestore;

	public Product() {
		pId = -1;
		pName = "";
		pPrice = "";
		pCurrency = "";
		pRestore = false;
	}

	public Product(int id, String name, String price, String currency, boolean restore) {
		pId = id;
		pName = name;
		pPrice = price;
		pCurrency = currency;
		pRestore = restore;
	}

	public String toString() {
		return "pid=" + pId + ", pname=" + pName + ", DefaultPrice="
				+ pPrice + ", currency=" + pCurrency + ", restore="+ pRestore;
	}
}
