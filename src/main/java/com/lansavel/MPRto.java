/*
 * Builds ASP.NET form bodies for a vehicle search page, posts them through HS_NetworkService and
 * scrapes the returned HTML with Jsoup into header-to-value maps. The caller first sets url and
 * fills all three pair lists with the setters. Next, getVehicleDetials posts the search and copies
 * the page's __VIEWSTATE and __EVENTVALIDATION into the address and hypothecation lists. Only
 * after that can getVehicleDetialsWithAddress and getVehicleDetialsWithHypothecated post their
 * follow-ups. All three fetch methods share url and the pair lists, and each returns null on any
 * exception.
 */
package com.lansavel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MPRto implements RTO{
	
		
	/**
	 * Endpoint passed to every post in this class; nothing here gives it a default.
	 */
	private String url;
	private List<NameValuePair> valuePairs;
	/**
	 * Follow-up bodies for the address and hypothecation views; they lack __VIEWSTATE and
	 * __EVENTVALIDATION until getVehicleDetials appends them from its response.
	 */
	private List<NameValuePair> valuePairsForAddress;
	private List<NameValuePair> valuePairsForHypothecate;
	private ArrayList<String> tagsName;

	public List<NameValuePair> getValuePairs() {
		return valuePairs;
	}

	public List<NameValuePair> getValuePairsAddrees() {
		return valuePairsForAddress;
	}

	public List<NameValuePair> getValuePairsForHypothecate() {
		return valuePairsForHypothecate;
	}

	/**
	 * A byte index reaches positions 0 to 127 at most; this throws if setTags has not run or the
	 * index is past the list.
	 */
	public String getTagName(byte index){
		return 	tagsName.get(index);
	}
	
	public void setTags(ArrayList<String> tagsName){
		this.tagsName=tagsName;
	}	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	
	
	/**
	 * Starts a fresh list on each call, so earlier pairs are dropped. The caller's search field
	 * sits between the fixed state fields and the fixed radio choice and submit button. The
	 * built-in __VIEWSTATE and __EVENTVALIDATION values are posted as given, since no response has
	 * yet supplied others.
	 */
	@Override
	public void setValuePairs(String tag, String value)
	{
		valuePairs = new ArrayList<>();
			valuePairs.add(new BasicNameValuePair("__EVENTTARGET", ""));
			valuePairs.add(new BasicNameValuePair("__EVENTARGUMENT", ""));
			valuePairs.add(new BasicNameValuePair("__VIEWSTATE","wkGNl5vK6mGJlk9fiel0QGtyo0o+enqO1b2/Y2i71jgkv2iuDZMPlIQiaRsVNFXQ1p5CD6I26EVhJBp08rT+2E/9WiWax+pYvRnZ8J+1FUQayyF3bgV42H0NZOKZCjEp8arRu5a/SGEl9ZDpat10GztVzagJ6v/R9jEA/zzSmXIaRJWoWBMgu2zuRFv/OLla3nQYH5nUvroxSE1os/6SloQ/lKoI5GOhDb/jfW+ycmGohTT4VpWTQgOyEQWmOxE9"));
			valuePairs.add(new BasicNameValuePair("__VIEWSTATEENCRYPTED", ""));
			valuePairs.add(new BasicNameValuePair("__EVENTVALIDATION", "Lct2OJWtRxEs5TMV46WPXZAzKA4BpHjTeu+ZfJdnBldAjcMEiyHkrWq1AspdOeu5JFzJScd0SS2k0pbsha6K0J8XMNPdvX0j4eQ1DjK1Cnig42pWUILwgh8X2jrhXsdQ+ePuYkZazyRgB7D7iFqpfjetQlLpLnZZ5WEJk1HXKmwxkJ+MkgO8OzE1qGVc+pCL"));
			valuePairs.add(new BasicNameValuePair(tag, value));
			valuePairs.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$RadioButtonList1", "EXT"));
			valuePairs.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$btnShow", "Submit"));
	}
	/**
	 * Posts a grid event whose argument Select$0 picks the first row of the search results, with
	 * ddlNavigationPage set to GenericDetails. Calling this after getVehicleDetials discards the
	 * state tokens that method appended.
	 */
	public void setValuePairsForAddress(String tag, String value)
	{
		valuePairsForAddress = new ArrayList<>();
	
			valuePairsForAddress.add(new BasicNameValuePair("__EVENTTARGET", "ctl00$ContentPlaceHolder1$grvSearchSummary"));
			valuePairsForAddress.add(new BasicNameValuePair("__EVENTARGUMENT", "Select$0"));
			valuePairsForAddress.add(new BasicNameValuePair("__VIEWSTATEENCRYPTED", ""));
			valuePairsForAddress.add(new BasicNameValuePair(tag, value));
			valuePairsForAddress.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$RadioButtonList1", "EXT"));
			valuePairsForAddress.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$ddlNavigationPage", "GenericDetails"));
			valuePairsForAddress.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$hdSortBy", "VEH_REGN_NO"));
			valuePairsForAddress.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$hdSortOrd", "Asc"));
			valuePairsForAddress.add(new BasicNameValuePair("ctl00$ScriptManager1","ctl00$ContentPlaceHolder1$updatePanel|"));
	}
	/**
	 * Same body as the address request except that ddlNavigationPage names
	 * VehicleHypothicationDetails; the same ordering with getVehicleDetials applies.
	 */
	public void setValuePairsForHypothicated(String tag, String value)
	{
		valuePairsForHypothecate = new ArrayList<>();
			valuePairsForHypothecate.add(new BasicNameValuePair("__EVENTTARGET", "ctl00$ContentPlaceHolder1$grvSearchSummary"));
			valuePairsForHypothecate.add(new BasicNameValuePair("__EVENTARGUMENT", "Select$0"));
			valuePairsForHypothecate.add(new BasicNameValuePair("__VIEWSTATEENCRYPTED", ""));
			valuePairsForHypothecate.add(new BasicNameValuePair(tag, value));
			valuePairsForHypothecate.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$RadioButtonList1", "EXT"));
			valuePairsForHypothecate.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$ddlNavigationPage", "VehicleHypothicationDetails"));
			valuePairsForHypothecate.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$hdSortBy", "VEH_REGN_NO"));
			valuePairsForHypothecate.add(new BasicNameValuePair("ctl00$ContentPlaceHolder1$hdSortOrd", "Asc"));
			valuePairsForHypothecate.add(new BasicNameValuePair("ctl00$ScriptManager1","ctl00$ContentPlaceHolder1$updatePanel|"));
	}
		
			
	public String getQueryString(){
		return "?data=EJ3NYp5q3xDiDkwNAyIOcjB1MLOtxPNcd9SIhNoel80prIRLiq73qWX1dTJGEG0dcdQe9wHx9KV2nH2pssMvprb6qUd5rhpQqUvmSdGftNnj84srO3ZbKK8ugl6wmmQiQ%2bBSRfHH%2bb2zbXx%2fD%2b9DC8N0jH8nA8yV61XOy%2fEE3P5A8IFel2TL%2fLtEBpmkFa19ygri6b8SMEDfWcoSegNe9TyThlEhc9cET6qwTn1jOpRI2Sbsned4l7l205n5bAfe4g%3d%3d|";
			
	}

	
	
	
	/**
	 * Parses only the first two rows across all Grid tables, because rowCount is never reset
	 * between tables: row 0 supplies th headers and row 1 the td values, matched by position.
	 * Headers Regn and Owner over cells A and B give {Regn=A, Owner=B}. No Grid table leaves msg
	 * null, and a data row with more cells than headers throws, which the catch turns into null.
	 */
	public HashMap<String, String> getVehicleDetialsWithHypothecated(HS_NetworkService networkService ) 
	{
		Document doc;
		HashMap<String, String> msg=null;
		try{
			doc =  Jsoup.parse( networkService.post(url,getValuePairsForHypothecate()));
			int rowCount = 0,tdCount = 0;
			String[] msgHeader=null;
			// select the content of the table element.
			Elements tables = doc.select("table[class=Grid]");   

			//iterate over the elements in the table collection.
			for (Element table : tables) {
			    //get the collection of tr elements from 
			    //the table.
			    Elements rows = table.select("tr");
			    //iterate over the tr elements collection.
			    for (Element row : rows) {

			        //if the row count is zero then we are getting
			        //the header information. otherwise we are getting
			        //table data.
			        if(rowCount < 2){
				        Elements cols;
			        	if(rowCount == 0)
			        	{
			        		cols = row.select("th");
							msgHeader=new String[cols.size()];
							msg=new   HashMap<String, String>();
			        	}
			        	else{
			        		cols = row.select("td");
						}
			            //initialise the tdCount to zero.
			            tdCount = 0;
			            //iterate over the td collections.                
			            for (Element col : cols) {                    
			                if(rowCount == 0){
			                	//find the text representing the heade.
			                	msgHeader[tdCount] = col.text();
			                }else{
			                    // put the value in the hashtable.
			                	msg.put(msgHeader[tdCount], col.text());
			                    
			                }
			                //increase the tdCount by 1
			                tdCount++;
			            }
			        }
		            rowCount++;
		            
			    }
		           
			}
		return msg;
		}	catch(Exception e){
			return null;
		}
	}
	/**
	 * Reads only the first fieldset > table and skips its first row. Each later row is walked in
	 * groups of four cells: cell 0 gives a label, cell 2 its value, and the fourth cell advances
	 * rowCount to a new label slot. A row of eight cells met with rowCount 1 stores labels in
	 * slots 1 and 2 and leaves rowCount at 4. Blank labels and blank values are skipped, so the
	 * map holds only non-blank values.
	 */
	public HashMap<String, String> getVehicleDetialsWithAddress(HS_NetworkService networkService ) 
	{
		int rowCount=0 , tdCount=0;
		Document doc;
		String[] msgHeaderValue;
		HashMap<String, String> msgValue;
		try{
			doc =  Jsoup.parse(networkService.post(url, getValuePairsAddrees()));
			Elements tablesAddress = doc.select("fieldset >table");  		    
		    for (Element table : tablesAddress) {
		        Elements rows = table.select("tr");
		        	// Three label slots per tr: a row of eight cells steps rowCount after each group
		        	// of four cells and once more at its end.
		        	msgHeaderValue=new String[rows.size()*3];
		            msgValue=new HashMap<String, String>();        
		   
		        
		        for (Element row : rows) {
		        	if(rowCount > 0)
		        	{				        	
				        Elements cols = row.select("td");
				        tdCount=0;
				        
				        for (Element col : cols) {                    
				        	if(tdCount==0)
				        	{
				        		if(!col.text().toString().trim().equals(""))
				        		msgHeaderValue[rowCount]=col.text();
				        	}
				        	else if(tdCount== 2)
				        	{
				        		if(!col.text().toString().trim().equals(""))
				        		msgValue.put(msgHeaderValue[rowCount], col.text());
				        	}
				        	if(tdCount >= 3)
				        	{
				        		rowCount++;
				        		tdCount=0;
				        	}
				        	else
				        	{
				        		tdCount++;
				        	}
				        }	
		        	}	
		        	rowCount++;
		        }
		        // only the first table is read
		        return msgValue;
		    }
		    // Reached only when the page has no fieldset > table.
		    return null;
		}catch(Exception e){
			return null;
		}
		
	}
	/**
	 * Besides parsing, this call gives the follow-up bodies their state tokens, so it must come
	 * before the two detail fetches.
	 */
	@Override
	public HashMap<String, String> getVehicleDetials(HS_NetworkService networkService ) 
	{
		Document doc;
		HashMap<String, String> msg=null;
		try{
			doc =  Jsoup.parse( networkService.post(url,getValuePairs()));
				// A page without these hidden inputs makes first() return null, and the resulting
				// exception ends the method with null before any table is read.
				Element e=doc.select("input[name=__VIEWSTATE]").first();
				String viewState=e.attr("value");
				e=doc.select("input[name=__EVENTVALIDATION]").first();
				String eventValidation=e.attr("value");
				// Appended at the end of the follow-up lists; both follow-up setters must already
				// have run, or the null list throws and null is returned.
				valuePairsForAddress.add(new BasicNameValuePair("__VIEWSTATE", viewState));
				valuePairsForAddress.add(new BasicNameValuePair("__EVENTVALIDATION", eventValidation));
				valuePairsForHypothecate.add(new BasicNameValuePair("__VIEWSTATE", viewState));
			    valuePairsForHypothecate.add(new BasicNameValuePair("__EVENTVALIDATION", eventValidation));
				// Same two-row header and value parsing as getVehicleDetialsWithHypothecated.
				int rowCount = 0,tdCount = 0;
				String[] msgHeader=null;
				// select the content of the table element.
				Elements tables = doc.select("table[class=Grid]");   
				
				//iterate over the elements in the table collection.
				for (Element table : tables) {
				    //get the collection of tr elements from 
				    //the table.
				    Elements rows = table.select("tr");
				    //iterate over the tr elements collection.
				    for (Element row : rows) {

				        //if the row count is zero then we are getting
				        //the header information. otherwise we are getting
				        //table data.
				        if(rowCount < 2){
					        Elements cols;
				        	if(rowCount == 0)
				        	{
				        		cols = row.select("th");
								msgHeader=new String[cols.size()];
								msg=new   HashMap<String, String>();
				        	}
				        	else{
				        		cols = row.select("td");
				        	}
				            //initialise the tdCount to zero.
				            tdCount = 0;
				            //iterate over the td collections.                
				            for (Element col : cols) {                    
				                if(rowCount == 0){
				                	//find the text representing the heade.
				                	msgHeader[tdCount] = col.text();
				                }else{
				                    // put the value in the hashtable.
				                	msg.put(msgHeader[tdCount], col.text());
				                    
				                }
				                //increase the tdCount by 1
				                tdCount++;
				            }
					        }
			            rowCount++;
			            
				    }
			           
				}
				
							
			return msg;
		}	catch(Exception e){
			return null;
		}
	}
}
