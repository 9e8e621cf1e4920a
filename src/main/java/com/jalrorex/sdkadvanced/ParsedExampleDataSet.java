/*
 * Collects response values in seven append-only string lists, one per field. Each set method
 * appends instead of replacing. Each get method returns the live list, so callers see every stored
 * value and can change it. Values at the same index line up across fields only if each field is
 * appended once per response.
 */
package com.jalrorex.sdkadvanced;

import java.util.ArrayList;

/**
 * 
 * Holds lists of extracted response values
 *
 */
class ParsedExampleDataSet {

	/**
	 * The lists start empty and are never replaced, so the getters never return null.
	 */
	private ArrayList<String>	ResultArrayList		=	new ArrayList<String>();
	private ArrayList<String>	ResMsgArrayList		=	new ArrayList<String>();
	private ArrayList<String>	MessageArrayList	=	new ArrayList<String>();
	private ArrayList<String>	AuthCodeArrayList	=	new ArrayList<String>();
	private ArrayList<String>	PnrRefArrayList		=	new ArrayList<String>();
	private ArrayList<String>	ExtDataArrayList	=	new ArrayList<String>();
	private ArrayList<String>	GetAVSResultArrayList	=	new ArrayList<String>();
	
	ArrayList<String>getExtractedResultArrayList()
	{
		return	this.ResultArrayList;
	}
	
	/**
	 * Appends, so calling with "A" and then "B" gives [A, B].
	 */
	void setExtractedResultArrayList(String extractedString)
	{
		this.ResultArrayList.add(extractedString);
	}
	
	ArrayList<String>getExtractedResMsgArrayList()
	{
		return	this.ResMsgArrayList;
	}
	
	void setExtractedResMsgArrayList(String extractedString)
	{
		this.ResMsgArrayList.add(extractedString);
	}
	
	ArrayList<String>getExtractedMessageArrayList()
	{
		return	this.MessageArrayList;
	}
	
	void setExtractedMessageArrayList(String extractedString)
	{
		this.MessageArrayList.add(extractedString);
	}
	
	ArrayList<String>getExtractedAuthCodeArrayList()
	{
		return	this.AuthCodeArrayList;
	}
	
	void setExtractedAuthCodeArrayList(String extractedString)
	{
		this.AuthCodeArrayList.add(extractedString);
	}
	
	ArrayList<String>getExtractedPnrRefArrayList()
	{
		return	this.PnrRefArrayList;
	}
	
	void setExtractedPnrRefArrayList(String extractedString)
	{
		this.PnrRefArrayList.add(extractedString);
	}
	
	ArrayList<String>getExtractedExtDataArrayList()
	{
		return	this.ExtDataArrayList;
	}
	
	void setExtractedExtDataArrayList(String extractedString)
	{
		this.ExtDataArrayList.add(extractedString);
	}
	
	/**
	 * Works like the other pairs despite its different naming.
	 */
	ArrayList<String>getGetAVSResultArrayList()
	{
		return	this.GetAVSResultArrayList;
	}
	
	void setGetAVSResultArrayList(String extractedString)
	{
		this.GetAVSResultArrayList.add(extractedString);
	}
}
