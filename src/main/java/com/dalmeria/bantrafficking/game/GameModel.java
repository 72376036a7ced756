/*
 * Defines the local SQL table named game for AppModel: setTable gives its five columns and a
 * default order of scenario_id ascending, and deleteAll passes a null condition to delete.
 */
package com.dalmeria.bantrafficking.game;

import android.content.Context;

import com.dalmeria.bantrafficking.AppModel;
import com.dalmeria.studio.data.SQLModel;

public class GameModel extends AppModel
{
    private static final long serialVersionUID = 1L;

    public GameModel(Context context)
    {
        super(context);
    }

    @Override
    protected SQLModel.Table setTable()
    {
        // Each entry is a column name followed by its SQL type; profile_image, link, age, name and
        // scenario_id are the same keys CharacterListAdapter reads from each Record.
        String[] columnData = new String[]{
                "profile_image TEXT",
                "link TEXT",
                "age INTEGER",
                "name TEXT",
                "scenario_id INTEGER"
        };
        return new SQLModel.Table("game", columnData, "scenario_id ASC");
    }

    public void deleteAll()
    {
        delete(null);
    }
}
