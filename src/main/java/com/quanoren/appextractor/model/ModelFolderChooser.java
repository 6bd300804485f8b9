/*
 * Mutable holder for one entry in a folder-chooser list: a display name, a folder path, whether it
 * is selected, and an integer view type.
 */
package com.quanoren.appextractor.model;

public class ModelFolderChooser {

    /**
     * The only constructor sets all four fields, so these initial values are always replaced.
     */
    private String _name = "";
    private String _folder_path = "";
    private boolean _selected = false;
    /**
     * Stored as given. This class does not check the value against any set of types.
     */
    private int _view_type = 1;

    public ModelFolderChooser(String _name, String _folder_path, boolean _selected, int _view_type) {
        this._name = _name;
        this._folder_path = _folder_path;
        this._selected = _selected;
        this._view_type = _view_type;
    }


    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_folder_path() {
        return _folder_path;
    }

    public void set_folder_path(String _folder_path) {
        this._folder_path = _folder_path;
    }

    public boolean is_selected() {
        return _selected;
    }

    public void set_selected(boolean _selected) {
        this._selected = _selected;
    }

    public int get_view_type() {
        return _view_type;
    }

    public void set_view_type(int _view_type) {
        this._view_type = _view_type;
    }
}
