package de.dortaren.sf.framework.actions;

/**
 * <p>
 * ActionKeys class.
 * </p>
 */
public class ActionKeys {

	/** Constant <code>FILE_MENU_ID="fileMenu"</code> */
	public static final String FILE_MENU_ID = "fileMenu";
	/** Constant <code>SELECT_MENU_ID="selectMenu"</code> */
	public static final String SELECT_MENU_ID = "selectMenu";
	/** Constant <code>EDIT_MENU_ID="editMenu"</code> */
	public static final String EDIT_MENU_ID = "editMenu";
	/** Constant <code>HELP_MENU_ID="helpMenu"</code> */
	public static final String HELP_MENU_ID = "helpMenu";
	
	/** Constant <code>CLOSE_BUTTON_ID="closeButton"</code> */
	public static final String CLOSE_BUTTON_ID = "closeButton";
	/** Constant <code>OK_BUTTON_ID="okButton"</code> */
	public static final String OK_BUTTON_ID = "okButton";
	/** Constant <code>CANCEL_BUTTON_ID="cancelButton"</code> */
	public static final String CANCEL_BUTTON_ID = "cancelButton";
	/** Constant <code>APPLY_BUTTON_ID="applyButton"</code> */
	public static final String APPLY_BUTTON_ID = "applyButton";
	/** Constant <code>RESET_BUTTON_ID="resetButton"</code> */
	public static final String RESET_BUTTON_ID = "resetButton";
	/** Constant <code>HELP_BUTTON_ID="helpButton"</code> */
	public static final String HELP_BUTTON_ID = "helpButton";

	/** Constant <code>START_SEARCH_ID="startSearch"</code> */
	public static final String START_SEARCH_ID = "startSearch";
	/** Constant <code>CONTINUE_SEARCH_ID="continueSearch"</code> */
	public static final String CONTINUE_SEARCH_ID = "continueSearch";
	/** Constant <code>RESET_SEARCH_ID="resetSearch"</code> */
	public static final String RESET_SEARCH_ID = "resetSearch";
	/** Constant <code>CANCEL_SEARCH_ID="cancelSearch"</code> */
	public static final String CANCEL_SEARCH_ID = "cancelSearch";
	
	/** Constant <code>NEW_ID="new"</code> */
	public static final String NEW_ID = "new";
	/** Constant <code>COPY_ID="copy"</code> */
	public static final String COPY_ID = "copy";
	/** Constant <code>EDIT_ID="edit"</code> */
	public static final String EDIT_ID = "edit";
	/** Constant <code>VIEW_ID="view"</code> */
	public static final String VIEW_ID = "view";
	/** Constant <code>DELETE_DIRECTLY_ID="deleteDirectly"</code> */
	public static final String DELETE_DIRECTLY_ID = "deleteDirectly";
	/** Constant <code>SAVE_ID="save"</code> */
	public static final String SAVE_ID = "save";
	/** Constant <code>DELETE_ID="delete"</code> */
	public static final String DELETE_ID = "delete";
	/** Constant <code>CANCEL_ID="cancel"</code> */
	public static final String CANCEL_ID = "cancel";
	/** Constant <code>EXIT_ID="exit"</code> */
	public static final String EXIT_ID = "exit";
	
	/** Constant <code>ADD_ROW_ID="addRow"</code> */
	public static final String ADD_ROW_ID = "addRow";
	/** Constant <code>ADD_ROW_N_PREFIX="addRowN."</code> */
	public static final String ADD_ROW_N_PREFIX = "addRowN.";
	/** Constant <code>INSERT_ROW_ID="insertRow"</code> */
	public static final String INSERT_ROW_ID = "insertRow";
	/** Constant <code>INSERT_ROW_N_PREFIX="insertRowN."</code> */
	public static final String INSERT_ROW_N_PREFIX = "insertRowN.";
	/** Constant <code>REMOVE_ROW_ID="removeRow"</code> */
	public static final String REMOVE_ROW_ID = "removeRow";
	/** Constant <code>REMOVE_ROW_N_PREFIX="removeRowN."</code> */
	public static final String REMOVE_ROW_N_PREFIX = "removeRowN.";
	/** Constant <code>DETAIL_ID="detail"</code> */
	public static final String DETAIL_ID = "detail";
	/** Constant <code>DETAIL_PREFIX="detail."</code> */
	public static final String DETAIL_PREFIX = "detail.";
	/** Constant <code>DETAIL_N_PREFIX="detailN."</code> */
	public static final String DETAIL_N_PREFIX = "detailN.";
	/** Constant <code>SELO_ID="selo"</code> */
	public static final String SELO_ID = "selo";
	/** Constant <code>SELO_PREFIX="selo."</code> */
	public static final String SELO_PREFIX = "selo.";
	/** Constant <code>SELO_N_PREFIX="seloN."</code> */
	public static final String SELO_N_PREFIX = "seloN.";

	/** Constant <code>CLOSE_ID="close"</code> */
	public static final String CLOSE_ID = "close";
	/** Constant <code>ACCEPT_ID="accept"</code> */
	public static final String ACCEPT_ID = "accept";
	/** Constant <code>REJECT_ID="reject"</code> */
	public static final String REJECT_ID = "reject";
	/** Constant <code>FIRST_ID="first"</code> */
	public static final String FIRST_ID = "first";
	/** Constant <code>PREVIOUS_ID="previous"</code> */
	public static final String PREVIOUS_ID = "previous";
	/** Constant <code>NEXT_ID="next"</code> */
	public static final String NEXT_ID = "next";
	/** Constant <code>LAST_ID="last"</code> */
	public static final String LAST_ID = "last";
	/** Constant <code>HELP_ID="help"</code> */
	public static final String HELP_ID = "help";
	/** Constant <code>ABOUT_ID="about"</code> */
	public static final String ABOUT_ID = "about";
	/** Constant <code>SETTINGS_ID="settings"</code> */
	public static final String SETTINGS_ID = "settings";

	/**
	 * Utility class
	 */
	protected ActionKeys() {
	}

}
