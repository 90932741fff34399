/*
 * Indexes the daily report files kept under a ReportData folder as year/dateNum paths, where a
 * date number has the form yyyyMMdd. It folds per-day temporary files from ReportDataTmp into
 * those daily files and serves parsed CStorageDetail objects by their position in a date-sorted
 * list. Instance builds one shared manager lazily: construction fixes ToDay, then LoadStorageDir
 * merges every pending temp folder through MergeStorage and rescans the disk with SeekOneDir.
 * FileArray holds the sorted relative names, and GetStorage keeps up to ten recently read details
 * in StorageList. RemoveStorageDetail drops the shared manager, so the next Instance call rescans.
 */
package com.RaldaTo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class CStorageManager {

	/**
	 * Relative names of the form "yyyy/yyyyMMdd", in ascending date order once SeekOneDir has run;
	 * an index here is the seq taken by GetStorage and GetDateNum.
	 */
	ArrayList<String> FileArray = new ArrayList<String>();
	/**
	 * Details that have already been read, most recent first; GetStorage keeps at most ten.
	 */
	LinkedList<CStorageDetail> StorageList = new LinkedList<>();



	public static boolean Initilized = false;
	/**
	 * Set only in the constructor, so a manager that stays alive into a new day keeps the day it
	 * was built.
	 */
	public  long 	ToDay = 0;
	static CStorageManager sReportManager = null;

	private CStorageManager() {
		ToDay = TimeUtils.toDateNum(CAutoApp.currentTimeMillis());
	}

	/**
	 * Deleting the file alone would leave FileArray and the cache stale; clearing the shared
	 * instance makes the next Instance call rebuild both.
	 */
	public static void RemoveStorageDetail(long DateNum) {
		File File = ToFileName(DateNum);
		File.delete();
		sReportManager = null;
	}

	public static CStorageManager Instance() {
		if (sReportManager == null) {
			Initializ(true);
		}
		return sReportManager;
	}

	public long GetToDay() {
		return ToDay;
	}

	/**
	 * When force is false, an existing manager is kept. Instance passes true because it only calls
	 * here when no manager exists.
	 */
	public static void Initializ(boolean force) {
		if (Initilized && !force) {
			return;
		}
		sReportManager = new CStorageManager();
		sReportManager.LoadStorageDir();
		Initilized = true;
	}

	/**
	 * Linear search by date number; returns -1 when the date is absent, which GetStorage turns
	 * into null and GetDateNum turns into -1.
	 */
	public int GetStorageSeq(long FileName) {
		for (int i = 0; i < GetStorageCount(); i++) {
			if (GetDatenumFromFileName(FileArray.get(i)) == FileName)
				return i;
		}
		return -1;
	}

	/**
	 * Accepts only folders named 1000..10000 and files named 19700000..22000000; a name that does
	 * not parse reads as 0 and is skipped.
	 */
	void SeekOneDir(){
		File[] childs = GetReportSaveDir().listFiles();
		if (childs == null)
			return;
		FileArray.clear();
		boolean bHasToday = false;
		for (File child : childs) {
			if (child.isDirectory()) {
				int dir = (int) StrToLong(child.getName());
				if (dir < 1000 || dir > 10000)
					continue;
				File[] dirItems = child.listFiles();
				for (File dirItem : dirItems) {
					if (!dirItem.isFile()) {
						// A non-file entry inside a year folder is renamed by appending "_" and a
						// random number below 10000, then skipped.
						String nameTmp = dirItem.getName() + "_" + (int) (Math.random() * 10000);
						dirItem.renameTo(new File(child, nameTmp));
						continue;
					}
					long fn = StrToLong(dirItem.getName());
					if (fn < 19700000 || fn > 22000000)
						continue;
					String s = String.format("%d/%d", dir, fn);
					FileArray.add(s);
					if (fn == ToDay)
						bHasToday = true;
				}
			}
		}
		// Today's name is added even when no file exists on disk, so today always has a seq.
		if (!bHasToday) {
			String s = String.format("%d/%d", ToDay / 10000, ToDay);
			FileArray.add(s);
		}
		// Sorting after the add places today among the other dates.
		Collections.sort(FileArray, new FileNameComparator());
	}

	public void LoadStorageDir() {
        SeekOneDir();
		MergAllStorage();
	}




	public static File GetReportSaveDir() {
		File dir = CAutoApp.GetBaseStorageDir();
		if (dir == null)
			return null;
		File ret = new File(dir, "ReportData");
		if (!ret.exists()) {
			ret.mkdir();
		}
		return ret;
	}


	public static File GetTmpReportSaveDir(long dirName) {
		File dir = GetBaseTmpReportSaveDir();
		if (dir == null)
			return null;
		File ret = new File(dir, String.valueOf(dirName));
		ret.mkdirs();
		return ret;
	}

	public static File GetBaseTmpReportSaveDir(){
		File dir = CAutoApp.GetBaseStorageDir();
		if (dir == null)
			return null;
		File ret = new File(dir, "ReportDataTmp");
		ret.mkdirs();
		return ret;
	}



	/**
	 * Returns null for numbers outside 19700000..22000000 or when there is no base storage dir.
	 * Creating the year folder (dateNum / 10000) is a side effect of this call.
	 */
	public static File ToFileName(long FileName) {


		File ret = GetReportSaveDir();
		if (ret == null)
			return null;
		if (FileName < 19700000 || FileName > 22000000) {
			return null;
		}
		long dir =  FileName / 10000;
		File dirFile = new File(ret,String.valueOf(dir));
		if (!dirFile.exists())
			dirFile.mkdir();
		return new File(dirFile.getPath(), String.valueOf(FileName));
	}

	static File ToFullFileName(String FileName) {
		File dir = GetReportSaveDir();
		if (dir == null)
			return null;
		return new File(dir.getPath(), FileName);
	}

	public int GetStorageCount() {
		return FileArray.size();
	}

	/**
	 * Parses with Integer.parseInt and yields 0 when the text is not a number.
	 */
	public static long GetDatenumFromFileName(String FileName) {
		String s = CAutoApp.StrRight(FileName, 8);
		long ret = 0;
		try {
			ret = Integer.parseInt(s);
		} catch (NumberFormatException e) {
		}
		return ret;
	}

    /**
     * A cache hit is matched by absolute path, ignoring case. When ReadFrom returns null, the file
     * is deleted but its name stays in FileArray.
     */
    public CStorageDetail GetStorage(int seq) {
        if (seq >= FileArray.size() )
            return null;
        if (seq < 0)
            return null;
        String fileName = FileArray.get(seq);
        long  datenum = GetDatenumFromFileName(fileName);
        File file = ToFullFileName(fileName);
        String abPath = file.getAbsolutePath();
        for (CStorageDetail storageDetail : StorageList) {
            if (storageDetail.FileName.getAbsolutePath().equalsIgnoreCase(abPath))
                return storageDetail;
        }
        CStorageDetail detail = new CStorageDetail(datenum, file).ReadFrom(file);
        if (detail == null) {
            file.delete();
            return null;
        }
        // The new detail goes to the front; an eleventh entry evicts the oldest one at the back.
        StorageList.push(detail);
        if (StorageList.size() > 10)
            StorageList.removeLast();
        return detail;
    }

	public long GetDateNum(int seq) {
		if (seq >= FileArray.size() )
			return -1;
		if (seq < 0)
			return -1;
		return GetDatenumFromFileName(FileArray.get(seq));
	}

	public static int TimeStamp2DateNum(long time) {
		return TimeUtils.toDateNum(time);
	}

	/**
	 * Calendar months are 0-based, hence the -1. getInstance starts from the current moment, so
	 * the current hour, minute, second and millisecond remain in the result.
	 */
	public static long DateNum2TimeStamp(int dateNum){
		int year = dateNum / 10000;
		int month = (dateNum % 10000) / 100 - 1;
		int day = dateNum % 100;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR,year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DATE, day);
		return c.getTimeInMillis();
	}

	public static long StrToLong(String val) {
		long ret = 0;
		try {
			ret = Long.parseLong(val);
		} catch (NumberFormatException e) {
		}
		return ret;
	}

	/**
	 * Walks from the newest seq down and skips details that are unreadable or have a zero
	 * RaldaToCount.
	 */
	public CStorageDetail SeekLastValidStorageDetail(){
		for (int i = GetStorageCount() - 1; i >= 0; --i) {
			CStorageDetail sd = GetStorage(i);
			if (sd == null)
				continue;
			if (sd.getRaldaToCount() > 0)
				return sd;
		}
		return null;
	}


	public void MergeStorage(long dateNum){
		if (dateNum < 20160000)
			return;
		int rc = 0;
		int tt = 0;
		// GetStorageSeq returns -1 for an unknown day, which makes GetStorage return null; the day
		// then starts as an empty detail at ReportData/year/dateNum.
		CStorageDetail detailNative = GetStorage(GetStorageSeq(dateNum));
		if (detailNative == null){
			File dir = GetReportSaveDir();
			File dirFile = new File(dir,String.valueOf(dateNum / 10000));
			dirFile.mkdirs();
			File file = new File(dirFile, String.valueOf(dateNum));
			detailNative = new CStorageDetail(dateNum, file);
		}
		File dataDir = GetTmpReportSaveDir(dateNum);
		File[] childs = dataDir.listFiles();
		ArrayList<File> fls = new ArrayList<>();
		if (childs != null)
			fls = new ArrayList<>(Arrays.asList(childs));
		// Temp files are named by Unix seconds, so the numeric sort merges them oldest first.
		Collections.sort(fls, new FileNameComparator2());
		for (File child : fls) {
			String s = child.getName();
			// Seconds become milliseconds. Files whose time falls on another day are not merged,
			// but they are still removed when the folder is deleted below.
			long timeStamp = StrToLong(s) * 1000L;
			int dn = TimeStamp2DateNum(timeStamp);
			if (dn != dateNum) {
				continue;
			}
			dataDir = GetTmpReportSaveDir(dateNum);
			File file = new File(dataDir, s );
			CStorageDetail detail = new CStorageDetail(dateNum, file).ReadFrom(file);
			if (detail == null) {
				continue;
			}
			detailNative.Merge(detail);
			rc += detail.getDrivingMetre();
			tt += detail.GetDrivingTime();
		}
		// rc and tt are the summed driving metres and times of the parts merged in this call.
		detailNative.WriteTo(false, rc, tt);
		deleteDirWihtFile(dataDir);
		detailNative.CalcStorageDetailAnylize(true);
	}


	/**
	 * Deletes files, recurses into subfolders, then removes the folder itself; does nothing if dir
	 * is not an existing directory.
	 */
	public static void  deleteDirWihtFile(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		File[] childs = dir.listFiles();
		if (childs == null)
			return;
		for (File child : childs) {
			if (child.isFile()) {
				child.delete();
				continue;
			}
			if (child.isDirectory()) {
				deleteDirWihtFile(child);
				continue;
			}
		}
		dir.delete();
	}





	/**
	 * Each child of ReportDataTmp is named by a date number. MergeStorage ignores names below
	 * 20160000, which includes unparsable names that read as 0. The final rescan picks up daily
	 * files that the merges created.
	 */
	private void MergAllStorage(){
		File dataDir = GetBaseTmpReportSaveDir();
		File[] childs = dataDir.listFiles();
		if (childs == null)
			return;
		for (File dir : childs) {
			long dateNum = StrToLong(dir.getName());
			MergeStorage(dateNum);
		}
		SeekOneDir();
	}

	/**
	 * Orders by date number; when two numbers are equal, the longer string comes first.
	 */
	static class FileNameComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			long n1 = GetDatenumFromFileName(o1);
			long n2 = GetDatenumFromFileName(o2);
			if (n1 == n2) {
				return Integer.compare(o2.length(), o1.length());
			}
			return Long.compare(n1, n2);
		}
	}


	/**
	 * Numeric order of file names; a name that does not parse counts as 0 and sorts first.
	 */
	static class FileNameComparator2 implements Comparator<File> {
		@Override
		public int compare(File o1, File o2) {
			String s1 = o1.getName();
			String s2 = o2.getName();
			long l1 = StrToLong(s1);
			long l2 = StrToLong(s2);

			return Long.compare(l1, l2);
		}
	}




}
