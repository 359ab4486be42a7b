/*
 * Exports records to a spreadsheet file with the jxl library, through three static methods that
 * share no state. Each method ensures the file exists, opens a new workbook on it and adds one
 * sheet named "sheet1". It writes a title row at row 0 and data rows from row 1, and only then
 * writes and closes the workbook. Every cell is a text Label, so each value is stored as the
 * string made by concatenating it with "". A method returns true only if the whole sequence ran
 * without an exception; otherwise it prints the exception message and returns false.
 */
package com.jallazo.aijia.util;

import com.jallazo.aijia.bean.ExcelAlarmBean;
import com.jallazo.aijia.bean.ExcelDeviceBean;
import com.jallazo.aijia.bean.ExcelUserBean;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * @Description: 写入excel的工具类
 */

public class WriteToExcel {
	
	/**
	 *  导出用户信息时调用
	 * @param userBeans
	 * @param file 文件名
	 * @return true写入excel成功
	 */
	public static boolean ExportUserInfoExcel(List<ExcelUserBean> userBeans,String file){

		 // A failure to create the file is only printed, so whether the export can go on is
		 // settled by createWorkbook below, whose exception reaches the outer catch.
		 if (!new File(file).exists()) {
	            try {
					new File(file).createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }

	        try {
	            // The workbook is built fresh on this File, so the content written later replaces
	            // what the file held rather than adding to it.
	            WritableWorkbook wb = Workbook.createWorkbook(new File(file));
	            // Index 0 makes this the first sheet, and it is the only one the method creates.
	            WritableSheet sheet = wb.createSheet("sheet1", 0);
	            { // the title cells live in a block of their own: the data rows reuse their names
	            // 创建标题行

	            Label cell_01 =  new Label(0, 0, "VER & ID" );
	            // Label takes (column, row, text), so the 15 titles fill columns 0 to 14 of row 0;
	            // each data row below must use the same column order to line up under them.
	            Label cell_02 =  new Label(1, 0, "TYPE & ID" );
	            Label cell_03 =  new Label(2, 0, "记录号" );
	            Label cell_04 =  new Label(3, 0, "年" );
	            Label cell_05 =  new Label(4, 0, "月" );
	            Label cell_06 =  new Label(5, 0, "日" );
	            Label cell_07 =  new Label(6, 0, "时" );
	            Label cell_08 =  new Label(7, 0, "治疗剩余时间" );
	            Label cell_09 =  new Label(8, 0, "温度" );
	            Label cell_10 =  new Label(9, 0, "处方号" );
	            Label cell_11 =  new Label(10, 0, "剂量"  );
	            Label cell_12 =  new Label(11, 0, "阻抗1" );
	            Label cell_13 =  new Label(12, 0, "阻抗2" );
	            Label cell_14 =  new Label(13, 0, "阻抗3" );
	            Label cell_15 =  new Label(14, 0, "阻抗4" );
	            sheet.addCell(cell_01);
	            sheet.addCell(cell_02);
	            sheet.addCell(cell_03);
	            sheet.addCell(cell_04);
	            sheet.addCell(cell_05);
	            sheet.addCell(cell_06);
	            sheet.addCell(cell_07);
	            sheet.addCell(cell_08);
	            sheet.addCell(cell_09);
	            sheet.addCell(cell_10);
	            sheet.addCell(cell_11);
	            sheet.addCell(cell_12);
	            sheet.addCell(cell_13);
	            sheet.addCell(cell_14);
	            sheet.addCell(cell_15);
	            }
	            
	            // i is the sheet row for the next bean; it starts at 1 because row 0 holds the
	            // titles, so the third bean in the list lands on row 3.
	            int i = 1;
	            // An empty list skips the loop and leaves a file with the title row only; a null
	            // list throws NullPointerException here, which the catch turns into false.
	            if(userBeans.size()!=0){
		            Iterator<ExcelUserBean> it = userBeans.iterator();
		            // The iterator returned by iterator() is never null here, so hasNext alone
		            // ends the loop.
		            while (it != null && it.hasNext()) {
		            	
		            	ExcelUserBean bean = it.next();
		                // 创建内容行
		                Label cell_1 = new Label(0, i, bean.getVerId()+"" );
		                Label cell_2 = new Label(1, i, bean.getTypeId()+"" );
		                Label cell_3 = new Label(2, i, bean.getIndex()+"" );
		                Label cell_4 = new Label(3, i, bean.getYear()+"" );
		                Label cell_5 = new Label(4, i, bean.getMonth()+"" );
		                Label cell_6 = new Label(5, i, bean.getDay()+"" );
		                Label cell_7 = new Label(6, i, bean.getHour()+"" );
		                Label cell_8 = new Label(7, i, bean.getRest_Time()+"" );
		                Label cell_9 = new Label(8, i, bean.getTemperature()+"" );
		                Label cell_10 = new Label(9, i, bean.getPrescription()+"" );
		                Label cell_11 = new Label(10, i, bean.getDosage()+"" );
		                Label cell_12 = new Label(11, i, bean.getImpedance_1()+"" );
		                Label cell_13 = new Label(12, i, bean.getImpedance_2()+"" );
		                Label cell_14 = new Label(13, i, bean.getImpedance_3()+"" );
		                Label cell_15 = new Label(14, i, bean.getImpedance_4()+"" );
		                
		                sheet.addCell(cell_1);
		                sheet.addCell(cell_2);
		                sheet.addCell(cell_3);
		                sheet.addCell(cell_4);
		                sheet.addCell(cell_5);
		                sheet.addCell(cell_6);
		                sheet.addCell(cell_7);
		                sheet.addCell(cell_8);
		                sheet.addCell(cell_9);
		                sheet.addCell(cell_10);
		                sheet.addCell(cell_11);
		                sheet.addCell(cell_12);
		                sheet.addCell(cell_13);
		                sheet.addCell(cell_14);
		                sheet.addCell(cell_15);
		           
		                // Prints the row number just filled as console progress, for example
		                // "-------------1" for the first bean.
		                System.out.println("-------------"+i);
		                i++;
		            }
	            }
	            // The workbook content reaches the file only here, with no data row for an empty
	            // list. Cells added before write() are held by the workbook object.
	            wb.write();
	            // true is returned only after both write and close have completed without
	            // throwing.
	            wb.close();
	            return true;
	        } catch (Exception e) {
	        	// Any failure from file creation in jxl, adding a cell, writing or closing lands
	        	// here, and the caller sees only false.
	        	System.out.println(e.getMessage());
	        	return false;
	        }
	}
	
	/**
	 * Exports alarm records in the same sequence as the user export, with 11 columns (0 to 10) per
	 * row instead of 15.
	 */
	public  static boolean ExportAlarmInfoExcel(List<ExcelAlarmBean> alarmBeans,String file){


		 // As in the user export, a failed createNewFile is only printed, and createWorkbook
		 // decides whether the export proceeds.
		 if (!new File(file).exists()) {
			 
	            try {
					new File(file).createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }

	        try {

	            WritableWorkbook wb = Workbook.createWorkbook(new File(file));
	            WritableSheet sheet = wb.createSheet("sheet1", 0);
	            { // the title cells live in a block of their own: the data rows reuse their names
	            // 创建标题行
	            Label cell_01 =  new Label(0, 0, "VER & ID" );
	            Label cell_02 =  new Label(1, 0, "TYPE & ID" );
	            Label cell_03 =  new Label(2, 0, "记录号" );
	            // This alarm title row differs from the user one from column 3 on, so the getters
	            // in the data row are ordered to match these titles, not the user columns.
	            Label cell_04 =  new Label(3, 0, "剩余时长" );
	            Label cell_05 =  new Label(4, 0, "用户号" );
	            Label cell_06 =  new Label(5, 0, "处方号" );
	            Label cell_07 =  new Label(6, 0, "总治疗次" );
	            Label cell_08 =  new Label(7, 0, "充放电次数" );
	            Label cell_09 =  new Label(8, 0, "温度" );
	            Label cell_10 =  new Label(9, 0, "告警信息包1" );
	            Label cell_11 =  new Label(10, 0, "告警信息包2"  );
	           
	            sheet.addCell(cell_01);
	            sheet.addCell(cell_02);
	            sheet.addCell(cell_03);
	            sheet.addCell(cell_04);
	            sheet.addCell(cell_05);
	            sheet.addCell(cell_06);
	            sheet.addCell(cell_07);
	            sheet.addCell(cell_08);
	            sheet.addCell(cell_09);
	            sheet.addCell(cell_10);
	            sheet.addCell(cell_11);
	            }
	        
	            // Row numbering starts at 1 under the titles, as in the user export.
	            int i = 1;
	            // An empty list gives a title-only file, and a null list makes size() throw, so
	            // the method returns false.
	            if(alarmBeans.size()!=0){
		            Iterator<ExcelAlarmBean> it = alarmBeans.iterator();
		            while (it != null && it.hasNext()) {
		            	ExcelAlarmBean bean = it.next();
		                // 创建内容行
		            	Label cell_1 = new Label(0, i, bean.getVerId()+"" );
		                Label cell_2 = new Label(1, i, bean.getTypeId()+"" );
		                Label cell_3 = new Label(2, i, bean.getIndex()+"" );
		                Label cell_4 = new Label(3, i, bean.getRemain_time()+"" );
		                Label cell_5 = new Label(4, i, bean.getUserId()+"" );
		                Label cell_6 = new Label(5, i, bean.getPrescription()+"" );
		                Label cell_7 = new Label(6, i, bean.getTotal_number()+"" );
		                Label cell_8 = new Label(7, i, bean.getCharge_discharge_Num()+"" );
		                Label cell_9 = new Label(8, i, bean.getTemperature()+"" );
		                Label cell_10 = new Label(9, i, bean.getAlarm_information_1()+"" );
		                Label cell_11 = new Label(10, i, bean.getAlarm_information_2()+"" );
		                
		                sheet.addCell(cell_1);
		                sheet.addCell(cell_2);
		                sheet.addCell(cell_3);
		                sheet.addCell(cell_4);
		                sheet.addCell(cell_5);
		                sheet.addCell(cell_6);
		                sheet.addCell(cell_7);
		                sheet.addCell(cell_8);
		                sheet.addCell(cell_9);
		                sheet.addCell(cell_10);
		                sheet.addCell(cell_11);
		               
		                // Console progress line with the row number just written.
		                System.out.println("-------------"+i);
		                i++;
		            }
	            }
	            // Writing and closing happen after the last row is added, or after the titles alone.
	            wb.write();
	            // Closing after write is needed for the file to be released; an exception from
	            // either returns false.
	            wb.close();
	            return true;
	        } catch (Exception e) {
	        	System.out.println(e.getMessage());
	        	return false;
	        }
	}
	/**
	 * Writes one device on row 1 under an 11-column title row. Like the list exports, it writes
	 * and closes the workbook whether or not the bean is present.
	 */
	public static boolean ExportDeviceInfoExcel(ExcelDeviceBean deviceBean,String file){

		 // The file is created if absent, and a failure is only printed, as in the two list
		 // exports.
		 if (!new File(file).exists()) {
			 
	            try {
					new File(file).createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }

	        try {

	            WritableWorkbook wb = Workbook.createWorkbook(new File(file));
	            WritableSheet sheet = wb.createSheet("sheet1", 0);
	            { // the title cells live in a block of their own: the data rows reuse their names
	            // 创建标题行
	            Label cell_01 =  new Label(0, 0, "条形码"  );
	            Label cell_02 =  new Label(1, 0, "版本"   );
	            Label cell_03 =  new Label(2, 0, "制造时间"  );
	            Label cell_04 =  new Label(3, 0, "第一次使用的时间"  );
	            Label cell_05 =  new Label(4, 0, "绑定密码"  );
	            Label cell_06 =  new Label(5, 0, "严重告警次数");
	            Label cell_07 =  new Label(6, 0, "RTC"  );
	            Label cell_08 =  new Label(7, 0, "处方表1"  );
	            Label cell_09 =  new Label(8, 0, "处方表2"  );
	            Label cell_10 =  new Label(9, 0, "处方表3"  );
	            Label cell_11 =  new Label(10, 0, "电池充放电次数");
	           
	            sheet.addCell(cell_01);
	            sheet.addCell(cell_02);
	            sheet.addCell(cell_03);
	            sheet.addCell(cell_04);
	            sheet.addCell(cell_05);
	            sheet.addCell(cell_06);
	            sheet.addCell(cell_07);
	            sheet.addCell(cell_08);
	            sheet.addCell(cell_09);
	            sheet.addCell(cell_10);
	            sheet.addCell(cell_11);
	            }
	            
	            // i stays at 1 because at most one bean is written, directly under the titles.
	            int i = 1;
	            // With a null bean no data row is added, so the saved sheet holds the 11 titles
	            // alone.
	            if( deviceBean!=null){
		            
		            	
		                // 创建内容行
		            	Label cell_1 = new Label(0, i, deviceBean.getBar_code()+"" );
		                Label cell_2 = new Label(1, i, deviceBean.getVersion()+"" );
		                Label cell_3 = new Label(2, i, deviceBean.getMade_Time()+"" );
		                Label cell_4 = new Label(3, i, deviceBean.getFirst_time()+"" );
		                Label cell_5 = new Label(4, i, deviceBean.getBind_password()+"" );
		                Label cell_6 = new Label(5, i, deviceBean.getWarning_times()+"" );
		                Label cell_7 = new Label(6, i, deviceBean.getRtc()+"" );
		                Label cell_8 = new Label(7, i, deviceBean.getPrescription_1()+"" );
		                Label cell_9 = new Label(8, i, deviceBean.getPrescription_2()+"" );
		                Label cell_10 = new Label(9, i, deviceBean.getPrescription_3()+"" );
		                Label cell_11 = new Label(10, i, deviceBean.getBattery_charge()+"" );
		             
		                
		                sheet.addCell(cell_1);
		                sheet.addCell(cell_2);
		                sheet.addCell(cell_3);
		                sheet.addCell(cell_4);
		                sheet.addCell(cell_5);
		                sheet.addCell(cell_6);
		                sheet.addCell(cell_7);
		                sheet.addCell(cell_8);
		                sheet.addCell(cell_9);
		                sheet.addCell(cell_10);
		                sheet.addCell(cell_11);
		             
		                // Always prints "-------------1", since the only data row is row 1.
		                System.out.println("-------------"+i);
		               
		            
		            
		          
	            }
	            // Reached with or without a data row, so the file is written either way.
	            wb.write();
	            wb.close();
	            return true;
	        } catch (Exception e) {
	        	System.out.println(e.getMessage());
	        	return false;
	        }
	}
	

}
