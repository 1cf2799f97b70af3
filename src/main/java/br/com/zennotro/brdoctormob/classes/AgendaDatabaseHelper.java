package br.com.zennotro.brdoctormob.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanronia.javaandroid.TJSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Gerencia o banco de dados, cria objetos e executa queries.
 */
public class AgendaDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Any change to this number runs onUpgrade, which drops all cached agenda data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "brdoctor_db";

    private static final String TABLE_AGENDA = "agenda";
    private static final String TABLE_LAST_UPDATE = "last_update";

    private static final String KEY_ID = "_id";
    private static final String KEY_UNIC = "unic";
    private static final String KEY_DATA = "data";
    private static final String KEY_HORA = "hora";
    private static final String KEY_CLIENTE_CODIGO = "cliente_codigo";
    private static final String KEY_CLIENTE_NOME = "cliente_nome";
    private static final String KEY_CLIENTE_CONVENIO = "cliente_convenio";
    private static final String KEY_DATA_AGENDAMENTO = "data_agendamento";
    private static final String KEY_OBSERVACOES = "observacoes";
    private static final String KEY_UNIC_PROFISSIONAL = "unic_profissional";

    private static final String KEY_INFO_LAST_UPDATE = "info_last_update";

    /**
     * Shared by all callers through getInstance, so every screen uses the same helper and
     * connection.
     */
    private static AgendaDatabaseHelper sInstance;
    /**
     * Formatação de datas para a forma brasileira.
     */
    Locale localeBR = new Locale("pt", "BR");
    SimpleDateFormat fmtDateBr = new SimpleDateFormat("dd/MM/yyyy", localeBR);
    /**
     * Stored dates use this pattern. getAgendaDoDia parses data columns with it, so DateSQL must
     * produce the same form for stored rows to be read back.
     */
    SimpleDateFormat fmtDateSQL = new SimpleDateFormat("yyyy-MM-dd", localeBR);
    SimpleDateFormat fmtDataHoraMin = new SimpleDateFormat("HH:mm:ss", localeBR);
    SimpleDateFormat fmtDataHora = new SimpleDateFormat("HH:mm", localeBR);

    /**
     * @param context contexto da aplicação
     */
    public AgendaDatabaseHelper(Context context) {
        // Callers use getInstance, so only one helper opens the database.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Configura a conexão, habilitando as chaves estrangeiras.
     *
     * @param db objeto do banco de dados.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // This runs for every connection, before onCreate or onUpgrade.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no unique constraint on unic. Adding the same appointment twice stores two
        // rows.
        String CREATE_AGENDA_TABLE = "CREATE TABLE " + TABLE_AGENDA +
                "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_UNIC + " INTEGER," +
                KEY_DATA + " DATE," +
                KEY_HORA + " TIME," +
                KEY_UNIC_PROFISSIONAL + " INTEGER," +
                KEY_CLIENTE_CODIGO + " INTEGER," +
                KEY_DATA_AGENDAMENTO + " DATE," +
                KEY_CLIENTE_CONVENIO + " TEXT," +
                KEY_CLIENTE_NOME + " TEXT," +
                KEY_OBSERVACOES + " TEXT" +
                ")";
        db.execSQL(CREATE_AGENDA_TABLE);

        String CREATE_LASTUPDATE_TABLE = "CREATE TABLE " + TABLE_LAST_UPDATE +
                "(" +
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_DATA + " DATE," +
                KEY_UNIC_PROFISSIONAL + " INTEGER," +
                KEY_INFO_LAST_UPDATE + " TEXT)";
        db.execSQL(CREATE_LASTUPDATE_TABLE);
    }

    /**
     * Método para update: recria as tabelas.
     *
     * @param db         base de dados
     * @param oldVersion versão antiga da base de dados
     * @param newVersion nova versão da base de dados
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops and recreates both tables. Cached data is discarded, not
        // migrated.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_AGENDA + ";");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAST_UPDATE + ";");
            onCreate(db);
        }
    }

    /**
     * Retorna a instância única do helper da base de dados.
     *
     * @param context contexto para criação da base de dados.
     * @return instância do helper
     */
    public static synchronized AgendaDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton never holds on to an activity.
            sInstance = new AgendaDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }
    /*****************************
     * Tabela de informação e última atualização da #TABLE_LAST_UPDATE
     ******************************/

    /**
     * Método para atualização da informação e data de atualização de um dia da agenda.
     *
     * @param data             data da agenda
     * @param idProfissional unic do profissional
     */
    public void changeLastUpdate(String data, int idProfissional) {
        // Delete then insert keeps one row per date and professional. The two steps use separate
        // transactions, so a failed insert leaves that day with no row.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        db.delete(TABLE_LAST_UPDATE, KEY_DATA + "=? AND " + KEY_UNIC_PROFISSIONAL + "=?", new String[]{functionsHelpers.DateSQL(data), String.valueOf(idProfissional)});
        db.setTransactionSuccessful();
        db.endTransaction();

        db.beginTransaction();
        try {
            Locale localeBR = new Locale("pt", "BR");
            // Produces a readable text with the day, the month name in Portuguese, the year, and
            // the hour:minute.
            SimpleDateFormat fmt = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy 'ás' HH:mm", localeBR);
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, functionsHelpers.DateSQL(data));
            values.put(KEY_INFO_LAST_UPDATE, fmt.format(new Date()));
            values.put(KEY_UNIC_PROFISSIONAL, idProfissional);
            db.insertOrThrow(TABLE_LAST_UPDATE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("BrDoctor_DB", "Error while trying to add post to database");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Método para recuperar status de última atualização de um dia da agenda.
     *
     * @param data             data a ser consultada na base de dados
     * @param idProfissional unic do profissional
     * @return descrição da última atualização.
     */
    public String getLastUpdate(String data, int idProfissional) {
        // Returns null when the day has no row. If several rows exist, the last one read wins.
        String lastUpdate = null;
        String LAST_UPDATE_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", TABLE_LAST_UPDATE, KEY_DATA, KEY_UNIC_PROFISSIONAL);

        Cursor cursor = getReadableDatabase().rawQuery(LAST_UPDATE_SELECT_QUERY, new String[]{functionsHelpers.DateSQL(data), String.valueOf(idProfissional)});
        try {
            if (cursor.moveToFirst()) {
                do {
                    lastUpdate = cursor.getString(cursor.getColumnIndex(KEY_INFO_LAST_UPDATE));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("BrDoctor_DB", "Error while trying to get posts from database in getLastUpdate");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return lastUpdate;
    }
     /*****************************
     * Tabela de agenda #TABLE_AGENDA
     ******************************/

    /**
     * Método para adicionar registros na tabela de agenda
     *
     * @param itemAgendaDia dados recuperados do servidor.
     */
    public void addAgendaDia(TJSONObject itemAgendaDia) {
        // Each record gets its own transaction. A failure is only logged, the record is skipped,
        // and nothing is thrown to the caller.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_UNIC, itemAgendaDia.getInt("CODIGO"));
            values.put(KEY_UNIC_PROFISSIONAL, itemAgendaDia.getInt("CODPROFISSIONAL"));
            // An empty DATA leaves the column NULL. Such a row never matches the date filter in
            // getAgendaDoDia or limparDia.
            if (itemAgendaDia.getString("DATA") != null && !itemAgendaDia.getString("DATA").isEmpty()) {
                values.put(KEY_DATA, functionsHelpers.DateSQL(itemAgendaDia.getString("DATA")));
            }
            values.put(KEY_HORA, itemAgendaDia.getString("HORARIO"));
            values.put(KEY_CLIENTE_CODIGO, itemAgendaDia.getInt("CODPACIENTE"));
            values.put(KEY_CLIENTE_NOME, itemAgendaDia.getString("NOME"));
            values.put(KEY_CLIENTE_CONVENIO, itemAgendaDia.getString("CONVENIO"));

            if (itemAgendaDia.getString("DATAAGENDAMENTO") != null && !itemAgendaDia.getString("DATAAGENDAMENTO").isEmpty()) {
                values.put(KEY_DATA_AGENDAMENTO, functionsHelpers.DateSQL(itemAgendaDia.getString("DATAAGENDAMENTO")));
            }
            values.put(KEY_OBSERVACOES, itemAgendaDia.getString("OBSERVACOES"));

            db.insertOrThrow(TABLE_AGENDA, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("BrDoctor_DB", "Error while trying to add post to database in addAgendaDia");
            Log.d("BrDoctor_DB", String.valueOf(e));
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Método para recuperar registros na tabela de agenda
     *
     * @param data             data da qual será consultada a agenda
     * @param idProfissional unic do profissional
     * @return lista com os registros gerados pela consulta
     */
    public synchronized List<AgendaDia> getAgendaDoDia(String data, int idProfissional) {
        // Synchronized: the pages load on threads of their own, and the date formatters above are
        // not thread-safe. Never returns null. On any error it returns the rows built up to that
        // point.
        List<AgendaDia> agendaRegistros;
        String AGENDA_SELECT_QUERY = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? ORDER BY %s ASC",
                TABLE_AGENDA, KEY_DATA, KEY_UNIC_PROFISSIONAL, KEY_HORA);
        // The date argument goes through DateSQL so it compares equal to the stored text.
        Cursor cursor = getReadableDatabase().rawQuery(AGENDA_SELECT_QUERY, new String[]{functionsHelpers.DateSQL(data), String.valueOf(idProfissional)});
        agendaRegistros = new ArrayList<>(cursor.getCount());
        try {
            String datAgendamento;
            if (cursor.moveToFirst()) {
                do {
                    AgendaDia agendaRegistro = new AgendaDia();
                    //Data
                    agendaRegistro.setAgData(fmtDateBr.format(fmtDateSQL.parse(cursor.getString(cursor.getColumnIndex(KEY_DATA)))));
                    //Hora
                    agendaRegistro.setAgHora(cursor.getString(cursor.getColumnIndex(KEY_HORA)).substring(0, 5));
                    //DataAgendamento
                    datAgendamento = cursor.getString(cursor.getColumnIndex(KEY_DATA_AGENDAMENTO));
                    if (datAgendamento != null && !datAgendamento.isEmpty()) {
                        agendaRegistro.setAgDataAgendamento(fmtDateBr.format(fmtDateSQL.parse(datAgendamento)));
                    }
                    //Cliente e observacoes
                    agendaRegistro.setAgClienteNome(cursor.getString(cursor.getColumnIndex(KEY_CLIENTE_NOME)));
                    agendaRegistro.setAgClienteConvenio(cursor.getString(cursor.getColumnIndex(KEY_CLIENTE_CONVENIO)));
                    agendaRegistro.setAgObservacoes(cursor.getString(cursor.getColumnIndex(KEY_OBSERVACOES)));
                    agendaRegistros.add(agendaRegistro);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("BrDoctor_DB", "Error while trying to get posts from database in getAgendaDoDia");
            Log.d("BrDoctor_DB", String.valueOf(e));
            cursor.close();
            return agendaRegistros;
        } finally {
            cursor.close();
        }
        return agendaRegistros;
    }

    /**
     * Método para deletar os registros de um dia.
     *
     * @param data               data a ser limpa.
     * @param idProfissional unic do profissional
     */
    public void limparDia(String data, int idProfissional) {
        // Only agenda rows are removed. The last_update row for the day is left in place.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_AGENDA, KEY_DATA + "=? AND " + KEY_UNIC_PROFISSIONAL + "=?", new String[]{functionsHelpers.DateSQL(data), String.valueOf(idProfissional)});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("BrDoctor_DB", "Error while trying to delete all consultas");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Método para apagar todos os dados do profissional.
     *
     * @param idProfissional unic do profissional
     */
    public void apagarTodosOsDados(int idProfissional) {
        // The two deletes use separate transactions. A failure in the first does not stop the
        // second.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE_AGENDA, KEY_UNIC_PROFISSIONAL + "='" + idProfissional + "'", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("BrDoctor_DB", "Error while trying to delete all apagarTodosOsDados");
        } finally {
            db.endTransaction();
        }
        db.beginTransaction();
        try {
            db.delete(TABLE_LAST_UPDATE, KEY_UNIC_PROFISSIONAL + "='" + idProfissional + "'", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d("BrDoctor_DB", "Error while trying to delete all apagarTodosOsDados");
        } finally {
            db.endTransaction();
        }
    }

}
