package com.zenlelio.lib;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class QpandnF extends Activity {
	String bankn=deptStr[0]+deptStr[1];
	int nID = 0;
	String mDBPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator + "zenlelio/data/20123/qmtrio.sdb";
	String Ldate = "2012-03-14";
	String Ddate = null;

	private void putData(File localFileH1) {
		String sepa = ",";
		String sepaE = "，";
		int ch;
		String[] arrayField;
		String[] fieldA;
		String[] fieldB;
		String fields;
		String buf;
		// Starts at 10, so the first inserted record gets ID 11.
		nID = 10;
		String[] puts = { "PNDNFKIND", "PNDNPKIND", "PNDNCKIND", "PNDNSTATE","ID","USER","USERNAME","PNDNADAY","PNDNBDAY","GOODSNO", "GOODSNAME", "PIC",
				"UNITPRICE", "DISCOUNT", "ACOST", "EXPRICE","DATA","DATA0","PNDNDD","DEPTSNO","PARTSNO","LASTSTKN","LASTSTKM","AINN","AINM","ASTN","ASTM","ASTKN","ASTKM","APANN","APANM","ADEFN","ADEFM","CDT","APIN","SDT","BANKNAME", "TR"};
		ContentValues valueI;
		SQLiteDatabase pdb = SQLiteDatabase.openOrCreateDatabase(new File(
				mDBPath), null);
		String encodout = "UTF8";
		String s = null;
		StringBuffer buffers = new StringBuffer();
		try {
			FileInputStream fis = new FileInputStream(localFileH1);
			Reader in = new BufferedReader(new InputStreamReader(fis, encodout));
			while ((ch = in.read()) > -1) {
				buffers.append((char) ch);
				s = buffers.toString();
				// each record ends with "SSSS\r\n"
				if (s.indexOf("SSSS\r\n") > 0) {
					// Drops the trailing "\r\n", so the last field still ends with "SSSS".
					fields = buffers.toString().substring(0, buffers.toString().length() - 2);
					arrayField = fields.toString().split(";");
					valueI = new ContentValues();
					nID++;
					String buf1=arrayField[16];
					fieldA = buf1.split(sepaE);
					buf = "";
					
					for (int ij=0; ij< fieldA.length; ij++){
						fieldB = fieldA[ij].split(sepa);
						// Each item in field 16 needs at least 11 comma parts. Parts 6 and 10 copy
						// part 4, part 5 is its negative, and parts 3, 4, 7, 8 and 9 become "0".
						// For example, "a,b,c,d,7,..." becomes "a,b,c,0,0,-7,7,0,0,0,7".
						fieldB[10]=fieldB[4];
						fieldB[6]=fieldB[4];
						fieldB[5]=""+Utilis.toInt(fieldB[4])*-1;
						StringBuffer nBufB = new StringBuffer();
						int k;
						for (k = 0; k < 10; k++) {
							if (k>2 && k!=5 && k!=6) {
								fieldB[k] = "0";
							}
							nBufB.append(fieldB[k] + sepa);
						}
						nBufB.append(fieldB[10]);
						fieldA[ij] = nBufB.toString();
						buf = buf + fieldA[ij] + sepaE;
					}
					
							
					arrayField[16]=buf;
					arrayField[3]="0";
					arrayField[4]=""+nID;
					arrayField[7]=Ddate;
					arrayField[8]=Ldate;
					// move the picture path onto this device's external storage
					if (arrayField[11].indexOf("/zenlelio/")>0)
						arrayField[11]=arrayField[11].replace(arrayField[11].substring(0, arrayField[11].indexOf("/zenlelio/")), Environment.getExternalStorageDirectory().getAbsolutePath());
					// Order matters: fields 21, 22, 27, 28, 31 and 32 are copied from 29 and 30
					// before those two are zeroed. For example, 29="5" gives 21=5, 27=5, 31=-5,
					// then 29=0.
					arrayField[21]=arrayField[29]; 
					arrayField[22]=arrayField[30];
					arrayField[17]="";
					arrayField[18]="";
					arrayField[19]="";
					arrayField[20]="";
					arrayField[23]="0";
					arrayField[24]="0";
					arrayField[25]="0";
					arrayField[26]="0";
					arrayField[27]=arrayField[29];
					arrayField[28]=arrayField[30];
					arrayField[31]=""+Utilis.toInt(arrayField[29])*-1;
					arrayField[32]=""+Utilis.toInt(arrayField[30])*-1;
					arrayField[29]="0";
					arrayField[30]="0";
					arrayField[33]="";
					arrayField[34]="0";
					arrayField[35]="";
					arrayField[36]=bankn;
					arrayField[37]="Y1";
					// Field index i goes to column puts[i], so a record needs at least 38 fields.
					for (int ii = 0; ii < puts.length; ii ++){
						valueI.put(puts[ii], arrayField[ii]);
					}
					pdb.insert("qpandn", null, valueI);
					// Clears the buffer so the terminator search starts fresh for the next record.
					int len=buffers.toString().length();
					buffers.delete(0, len);
				}
			}
			in.close();
			pdb.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs even when reading fails.
			startIniDb(this);
		}
	}
}
