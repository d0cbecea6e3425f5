package de.gartavo.allaboutsamsung.cache;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Prefetched articles by guid. Prefetcher clears it whenever the news list loads, so it is kept in
 * memory; Prefetcher and LoadArticleTask reach it from their own threads.
 */
public class CacheManager {

	private static final Map<Integer, String> articles = new ConcurrentHashMap<Integer, String>();

	public static boolean isExisting(int guid) {
		return articles.containsKey(guid);
	}

	public static String getArticle(int guid) {
		return articles.get(guid);
	}

	public static void addArticle(int guid, String article) throws IOException {
		articles.put(guid, article);
	}

	public static void clearCache() {
		articles.clear();
	}
}
