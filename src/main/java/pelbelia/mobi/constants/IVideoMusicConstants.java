package pelbelia.mobi.constants;

public interface IVideoMusicConstants {

	String API_KEY = "";
	/**
	 * Page sizes: 25 tracks per list and 15 per search.
	 */
	int MAX_RESULTS = 25;
	int MAX_SEARCH_RESULTS = 15;

	// The themes list, on the same backend as the YouTube proxy; the system property "temas.url" points it elsewhere
	String URL_TEMAS = System.getProperty("temas.url", "https://proxy.example/api/temas/list.json");
	/**
	 * SharedPreferences key for the saved theme background's file path.
	 */
	String KEY_TEMA_BG = "tema_bg";
}
