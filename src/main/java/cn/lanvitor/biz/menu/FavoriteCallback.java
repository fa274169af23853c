package cn.lanvitor.biz.menu;

/** The "favorite" entry of the more menu. */
public interface FavoriteCallback {
    boolean isFavorite();

    void addFavorite();

    void removeFavorite();
}
