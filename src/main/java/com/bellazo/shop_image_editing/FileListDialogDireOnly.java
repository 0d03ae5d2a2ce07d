/*
 * Directory picker dialog that lists only the subdirectories of a path, each with a trailing
 * slash, plus a last item that confirms the directory being shown. Tapping a subdirectory reopens
 * the dialog on it, unless isDirectorySelect allows picking it directly. Confirming passes new
 * File(TITLE) to the listener, so the title given to show is taken as the chosen path.
 */
package com.bellazo.shop_image_editing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListDialogDireOnly extends FileListDialog{

	AlertDialog al;
	String TITLE = "";

	public FileListDialogDireOnly(Context parent) {
		super(parent);
	}
	public void show(String dir, String title) {
		try{
			TITLE = title;
			// listFiles gives null for a non-directory or unreadable path. No dialog is shown then,
			// and the listener is told with null.
			File[] files = (new File(dir)).listFiles();
			List<File> flList = new ArrayList<File>();
			for(int i=0; files != null && i<files.length; i++){
				if(files[i].isDirectory()) flList.add(files[i]);
			}
			_dialog_file_list = files == null ? null : new File[flList.size()];

			for(int i=0; i<flList.size(); i++){
				_dialog_file_list[i] = flList.get(i);
			}
			if (_dialog_file_list == null) {
				if (_listener != null) {
					_listener.onClickFileList(null);
				}
			} else {
				// One extra slot for the confirm item: with 3 subdirectories, items 0 to 2 are
				// folders and item 3 confirms.
				String[] list = new String[_dialog_file_list.length+1];
				int i = 0;
				for (File file : _dialog_file_list) {
					String name = file.getName();
					if (file.isDirectory()) name += "/";
					list[i++] = name;
				}
				list[i++] = "決定";
				al = new AlertDialog.Builder(_parent).setTitle(title)
					.setItems(list, this)
					.show();
			}
		}catch (Exception e) {
			// Any failure leaves no dialog open and does not notify the listener.
			return;
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Records the tapped index, including the confirm item.
		_select_count = which;
		if(_dialog_file_list != null){
			if (_listener != null) {
				if(which <= _dialog_file_list.length-1){
					File file = _dialog_file_list[which];
					if (file.isDirectory() && !isDirectorySelect()) {
						// Reopens the dialog on the child, whose path becomes the new title and so
						// the new confirm target.
						show(file.getAbsolutePath(), file.getPath());
					} else {
						_listener.onClickFileList(file);
					}
				}else if(which == _dialog_file_list.length){
					// last item: confirm the current directory
					_listener.onClickFileList(new File(TITLE));
				}
			}
		}
	}
}
