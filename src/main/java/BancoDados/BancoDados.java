/*
 * Builds and migrates the app's local SQLite schema through explicit calls, runs SQL text that
 * callers pass in, and sends order rows to a remote database as one JSON payload. onCreate is
 * empty, so no table exists on a new install until criar() runs; the criarColuna* methods alter
 * tables made by criar or criarTabelaFilial and must run after them. Most methods reassign the
 * shared db field, and inserir, listar and exportarTabelaPedidos also replace the shared cursor
 * field that fechar closes. Errors are usually posted through handler, which shows a Toast and
 * passes the text to Principal.gravarErros, instead of being thrown.
 */
package BancoDados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import java.sql.Statement;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class BancoDados extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper: raising it makes the next open of an existing file run
     * onUpgrade, and getVersao then reports this value.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "app_br_com_quarerex_junior";
    /**
     * Table used by onUpgrade, inserirCliente, detalhes and the two-argument excluir; criar does
     * not create it.
     */
    private static final String TABLE_LABELS = "anuncios";
    private static final String KEY_NAME = "nome";
    private static final String KEY_ID = "id";
    /**
     * Shared handle reassigned by almost every method; SQLiteOpenHelper caches the open database,
     * so readable and writable calls normally hand back the same connection.
     */
    private SQLiteDatabase db;
    /**
     * Holds the cursor most recently opened by inserir, listar or exportarTabelaPedidos; a later
     * call overwrites it, so fechar only reaches the newest one.
     */
    private Cursor cursor;
    /**
     * Context used for every Toast and by excluir() to delete the database file.
     */
    Context pai = null;
    public int TAMANHO_PAGINA = 2;
    /**
     * Set only by excluir(filtro, pag): the parsed page number, or 1 when pag is null or empty.
     */
    public int pagina = 1;
    public int inicio = 0;
    public int total = 0;
    /**
     * Keeps the last export statement built by exportarTabelaPedidos after the call returns,
     * whether or not the remote update succeeded.
     */
    public String dados_exp = "";
    /**
     * Result of the last checkColunaBairro probe; it stays false after that method adds the
     * column.
     */
    public boolean isExistColumn = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread and throws if that
     * thread has none, so posted toasts run on whichever thread built this object.
     */
    private Handler handler = new Handler();

    /**
     * Opens nothing: the helper creates or opens the file lazily on the first getReadableDatabase
     * or getWritableDatabase call.
     */
    public BancoDados(Context context) {
        // 3º argumento é passado para null pois aqui usaremos o padrao para nao usar CursorFactory
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        pai = context;
    }

    /**
     * Left empty, so a fresh database file has no tables; callers must call criar() afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Opening the writable database first runs onCreate or onUpgrade when needed, so the returned
     * version equals DATABASE_VERSION after a successful open.
     */
    public int getVersao(){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.getVersion();
    }

    /**
     * Every CREATE uses IF NOT EXISTS, so running it again keeps existing tables and rows, but it
     * always ends by refilling estados. One catch covers all steps: tables created before a
     * failing statement remain and the later ones are skipped.
     */
    public void criar(){
        try{
            // Pads the loop index to two digits, so 1 becomes "01" and 24 stays "24", giving
            // column names dtparc01 to dtparc24.
            DecimalFormat formato = new DecimalFormat("00");
            // The writable handle assigned just after replaces this one; both come from the same
            // helper.
            db = this.getReadableDatabase();

            //TABELA DE ESTADOS
            db = this.getWritableDatabase();

            // Rows are loaded by inserirEstados with explicit ids 1 to 27.
            String CIAR_TABELA_ESTADOS = "CREATE TABLE IF NOT EXISTS estados (" +
            "id INTEGER PRIMARY KEY autoincrement, " +
            "uf VARCHAR(100), " +
            "nome VARCHAR(100))";
            db.execSQL(CIAR_TABELA_ESTADOS);

            // Rows inserted without sincronizar, dtmodif or cadastro receive 1 and the insert time
            // from these column defaults.
            String CIAR_CLIENTES_TABELAS = "CREATE TABLE IF NOT EXISTS clientes " +
                "(sr_recno INTEGER PRIMARY KEY autoincrement, " +
                "nome VARCHAR(200), " +
                "cpf_cnpj VARCHAR(30), " +
                "rg_ie VARCHAR(30), " +
                "estado VARCHAR(200), " +
                "cidade VARCHAR(200), " +
                "endereco VARCHAR(200), " +
                "fone VARCHAR(50), " +
                "obs1 VARCHAR(150), " +
                "email VARCHAR(200), " +
                "sincronizar VARCHAR(2) DEFAULT 1, " +
                "dtmodif DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "cod_smart INTEGER, " +
                "codigo VARCHAR(10), " +
                "sr_deleted VARCHAR(2), " +
                "cadastro DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                "chave_interna TEXT, " +
                "status_exportar INTEGER DEFAULT 0, " +
                "limite NUMERIC(14,2) DEFAULT 0.00, " +
                "bloquea VARCHAR(10), " +
                "saldo_devedor NUMERIC(14,2) DEFAULT 0.00)";
            db.execSQL(CIAR_CLIENTES_TABELAS);

            // contsaldo and contlimite default to 'N' when an insert leaves them out.
            String CIAR_FUNCIONARIOS_TABELAS = "CREATE TABLE IF NOT EXISTS vendedor " +
                    "(sr_recno INTEGER PRIMARY KEY autoincrement, " +
                    "nome VARCHAR(200), " +
                    "cpf VARCHAR(30), " +
                    "rg VARCHAR(30), " +
                    "endereco VARCHAR(200), " +
                    "telefone VARCHAR(50), " +
                    "apelido VARCHAR(150), " +
                    "sincronizar VARCHAR(2) DEFAULT 1, " +
                    "dtmodif DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "cod_smart INTEGER, " +
                    "codigo VARCHAR(10), " +
                    "sr_deleted VARCHAR(2), " +
                    "cadastro DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "chave_interna TEXT, " +
                    "status_exportar INTEGER DEFAULT 0, " +
                    "contsaldo VARCHAR(2) DEFAULT 'N', " +
                    "contlimite VARCHAR(2) DEFAULT 'N')";
            db.execSQL(CIAR_FUNCIONARIOS_TABELAS);

            String CIAR_FORMA_PAGAMENTO = "CREATE TABLE IF NOT EXISTS formaved " +
                    "(sr_recno INTEGER PRIMARY KEY autoincrement, " +
                    "nome VARCHAR(200), " +
                    "sincronizar VARCHAR(2) DEFAULT 1, " +
                    "dtmodif DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "cod_smart INTEGER, " +
                    "codigo VARCHAR(10), " +
                    "receber VARCHAR(10), " +
                    "sr_deleted VARCHAR(2), " +
                    "cadastro DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "chave_interna VARCHAR(100), " +
                    "status_exportar INTEGER DEFAULT 0)";
            db.execSQL(CIAR_FORMA_PAGAMENTO);

            // Prices and commission keep two decimals while saldo keeps three.
            String CIAR_PRODUTOS_TABELAS = "CREATE TABLE IF NOT EXISTS produtos " +
                    "(sr_recno INTEGER PRIMARY KEY autoincrement, " +
                    "nome VARCHAR(200), " +
                    "grupo VARCHAR(10), " +
                    "comissao NUMERIC(14,2)DEFAULT 0.00, " +
                    "referenc VARCHAR(200), " +
                    "und VARCHAR(10), " +
                    "precovndi NUMERIC(14,2) DEFAULT 0.00, " +
                    "codfisc VARCHAR(5), " +
                    "fornec1 VARCHAR(10), " +
                    "sincronizar VARCHAR(2) DEFAULT 1, " +
                    "dtmodif DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "cod_smart INTEGER, " +
                    "codigo VARCHAR(10), " +
                    "sr_deleted VARCHAR(2), " +
                    "cadastro DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "chave_interna VARCHAR(100), " +
                    "status_exportar INTEGER DEFAULT 0, " +
                    "saldo NUMERIC(14,3) DEFAULT 0.000)";
            db.execSQL(CIAR_PRODUTOS_TABELAS);

            //TABELA DE VERSOES
            String CIAR_TABELA_VERSAO = "CREATE TABLE IF NOT EXISTS versao ("+
                    "id INTEGER PRIMARY KEY autoincrement, "+
                    "nome VARCHAR(100), "+
                    "versao INTEGER(20), "+
                    "iniciado INTEGER DEFAULT 0, "+
                    "info TEXT)";
            // iniciado defaults to 0 for each new row.
            db.execSQL(CIAR_TABELA_VERSAO);

            //TABELA DE PEDIDOS
            String colunasExtas = "";
            // Each pass appends one date and one value column: i = 1 adds ", dtparc01 DATETIME
            // DEFAULT CURRENT_TIMESTAMP, vlparc01 NUMERIC(14,2)", so 24 passes add 48 columns.
            for(int i = 1;i <= 24;i++){
                String col = "dtparc"+formato.format(i);
                colunasExtas += ", "+col+" DATETIME DEFAULT CURRENT_TIMESTAMP";

                col = "vlparc"+formato.format(i);
                colunasExtas += ", "+col+" NUMERIC(14,2)";
            }
            // Each row holds order-level fields (vendedor, cliente, totals, payment) together with
            // one product's fields (produto, preco, qtde, chave_item), followed by the 48
            // installment columns.
            String CIAR_TABELA_PEDIDO = "CREATE TABLE IF NOT EXISTS orcament ("+
                    "sr_recno INTEGER PRIMARY KEY autoincrement, "+
                    "vendedor VARCHAR(20), "+
                    "cliente VARCHAR(20), "+
                    "receber VARCHAR(20), "+
                    "data DATETIME DEFAULT CURRENT_TIMESTAMP, "+
                    "subtotal NUMERIC(14,2) DEFAULT 0.00, "+
                    "desconto NUMERIC(14,2) DEFAULT 0.00, "+
                    "total NUMERIC(14,2) DEFAULT 0.00, "+
                    "cod_smart INTEGER, "+
                    "despesas NUMERIC(14,2) DEFAULT 0.00, "+
                    "orcamento VARCHAR(20), "+
                    "dtmodif DATETIME DEFAULT CURRENT_TIMESTAMP, "+
                    "formavend VARCHAR(10), "+
                    "latitude TEXT, "+
                    "longitude TEXT, "+
                    "sincronizar INTEGER DEFAULT 1, "+
                    "produto VARCHAR(20), "+
                    "preco NUMERIC(14,2) DEFAULT 0.00, "+
                    "descprod NUMERIC(14,2) DEFAULT 0.00, "+
                    "qtde NUMERIC(14,3) DEFAULT 0.000, "+
                    "produto_chave VARCHAR(100), "+
                    "cliente_chave VARCHAR(100), "+
                    "vendedor_chave VARCHAR(100), "+
                    "pagamento_chave VARCHAR(100), "+
                    "chave_interna TEXT, "+
                    "chave_item TEXT, "+
                    "sr_deleted VARCHAR(2), "+
                    "status_exportar INTEGER DEFAULT 0, "+
                    "previsao_entrega DATETIME DEFAULT CURRENT_TIMESTAMP"+colunasExtas+")";
            db.execSQL(CIAR_TABELA_PEDIDO);

            //CRIAR TABELA DE PEDIDO TEMPORARIO
            String CIAR_TABELA_PEDIDO_TEMPORARIO = "CREATE TABLE IF NOT EXISTS orcament_temporario ("+
                    "sr_recno INTEGER PRIMARY KEY autoincrement, "+
                    "vendedor VARCHAR(20), "+
                    "cliente VARCHAR(20), "+
                    "receber VARCHAR(20), "+
                    "data DATETIME DEFAULT CURRENT_TIMESTAMP, "+
                    "subtotal NUMERIC(14,2) DEFAULT 0.00, "+
                    "desconto NUMERIC(14,2) DEFAULT 0.00, "+
                    "total NUMERIC(14,2) DEFAULT 0.00, "+
                    "cod_smart INTEGER, "+
                    "despesas NUMERIC(14,2) DEFAULT 0.00, "+
                    "orcamento VARCHAR(20), "+
                    "dtmodif DATETIME DEFAULT CURRENT_TIMESTAMP, "+
                    "formavend VARCHAR(10), "+
                    "latitude TEXT, "+
                    "longitude TEXT, "+
                    "sincronizar INTEGER DEFAULT 1, "+
                    "produto VARCHAR(20), "+
                    "preco NUMERIC(14,2) DEFAULT 0.00, "+
                    "descprod NUMERIC(14,2) DEFAULT 0.00, "+
                    "qtde NUMERIC(14,3) DEFAULT 0.000, "+
                    "produto_chave VARCHAR(100), "+
                    "cliente_chave VARCHAR(100), "+
                    "vendedor_chave VARCHAR(100), "+
                    "pagamento_chave VARCHAR(100), "+
                    "chave_interna TEXT, "+
                    "chave_item TEXT, "+
                    "sr_deleted VARCHAR(2), "+
                    "status_exportar INTEGER DEFAULT 0, "+
                    "previsao_entrega DATETIME DEFAULT CURRENT_TIMESTAMP"+colunasExtas+")";
            // Same column list and the same 48 extra columns as orcament; a column added to one
            // order table has to be added to the other, as criarColunaObsOrcament does.
            db.execSQL(CIAR_TABELA_PEDIDO_TEMPORARIO);

            // Runs after the tables exist because it deletes from and inserts into estados.
            this.inserirEstados();
        }catch(Exception e){
            // The exception variable is effectively final, so the anonymous Runnable can capture
            // it; the Toast runs on the handler's thread.
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(e.toString());
                    Toast.makeText(pai, "erro 1: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns true when the CREATE succeeds or the table already exists; only an SQLiteException
     * gives false with a Toast, and other exceptions propagate to the caller.
     */
    public boolean criarTabelaControleID(){
        boolean criada = false;
        try{
            db = this.getReadableDatabase();
            String CIAR_TABELA_CONTROLE_ID = "CREATE TABLE IF NOT EXISTS controle_id_cadastros ("+
                    "id INTEGER PRIMARY KEY autoincrement, "+
                    "nome VARCHAR(100), "+
                    "ultimo INTEGER DEFAULT 1)";
            db.execSQL(CIAR_TABELA_CONTROLE_ID);
            criada = true;
        }catch(SQLiteException e){
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Toast.makeText(pai, e.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
        return criada;
    }

    /**
     * Returns false on SQLiteException without any message, because the posted Runnable does
     * nothing.
     */
    public boolean criarTabelaFilial(){
        boolean criada = false;
        try{
            db = this.getReadableDatabase();
            String CIAR_TABELA_FILIAIS = "CREATE TABLE IF NOT EXISTS filiais ("+
                    "id INTEGER PRIMARY KEY autoincrement, "+
                    "sr_recno VARCHAR(20), "+
                    "fantasia VARCHAR(200), "+
                    "cnpj VARCHAR(20), "+
                    "endereco VARCHAR(255), "+
                    "cidade VARCHAR(70), "+
                    "bairro VARCHAR(70), "+
                    "estado VARCHAR(50), "+
                    "cep VARCHAR(20))";
            db.execSQL(CIAR_TABELA_FILIAIS);
            criada = true;
        }catch(SQLiteException e){
            handler.post(new Runnable(){
                @Override
                public void run(){
                }
            });
        }
        return criada;
    }

    /**
     * SQLite's ADD COLUMN has no IF NOT EXISTS, so a second call fails with a duplicate column
     * error that is reported by Toast and gravarErros. filiais must already exist from
     * criarTabelaFilial.
     */
    public void criarColunaTelFilial(){
        try{
            db = this.getReadableDatabase();
            String CIAR_COLUNA = "ALTER TABLE filiais ADD COLUMN telefone VARCHAR(100)";
            db.execSQL(CIAR_COLUNA);
        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Same pattern as the telefone column: it needs filiais, and running it twice reports a
     * duplicate column error.
     */
    public void criarColunaEmailFilial(){
        try{
            db = this.getReadableDatabase();
            String CIAR_COLUNA = "ALTER TABLE filiais ADD COLUMN email VARCHAR(100)";
            db.execSQL(CIAR_COLUNA);
        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Both ALTERs share one try: if orcament already has obs, the first statement throws and
     * orcament_temporario is not altered by this call.
     */
    public void criarColunaObsOrcament(){
        try{
            db = this.getReadableDatabase();
            String CIAR_COLUNA = "ALTER TABLE orcament ADD COLUMN obs TEXT";
            db.execSQL(CIAR_COLUNA);
            CIAR_COLUNA = "ALTER TABLE orcament_temporario ADD COLUMN obs TEXT";
            db.execSQL(CIAR_COLUNA);
        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Adds formula to formaved, not to produtos.
     */
    public void criarColunaFormulaProduto(){
        try{
            db = this.getReadableDatabase();
            String CIAR_COLUNA = "ALTER TABLE formaved ADD COLUMN formula TEXT";
            db.execSQL(CIAR_COLUNA);
        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Adds apelido to clientes; a repeat call reports a duplicate column error.
     */
    public void criarColunaNomeFantasia(){
        try{
            db = this.getReadableDatabase();
            String CIAR_COLUNA = "ALTER TABLE clientes ADD COLUMN apelido TEXT";
            db.execSQL(CIAR_COLUNA);
        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Called by checkColunaBairro only when the probe finds no bairro column.
     */
    public void criarColunaBairro(){
        try{
            db = this.getReadableDatabase();
            String CIAR_COLUNA = "ALTER TABLE clientes ADD COLUMN bairro VARCHAR(300)";
            db.execSQL(CIAR_COLUNA);
        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Probes for the column without reading data: the cursor knows its column names even when
     * clientes is empty, and getColumnIndex returns -1 for a missing name.
     */
    public void checkColunaBairro(){

        try{
            db = this.getReadableDatabase();

            this.isExistColumn = false;
            String selectQuery = "";
            Cursor res = null;
            // Any failure here, such as clientes not existing yet, is swallowed and leaves
            // isExistColumn false, so criarColunaBairro is attempted and reports its own error.
            try{
                selectQuery = "Select * from clientes limit 1";
                res = db.rawQuery(selectQuery, null);
                int index1 = res.getColumnIndex("bairro");
                if(index1 != -1){
                    this.isExistColumn = true;
                }
            }catch(Exception e){
            }finally {
                // Closing runs in finally so the probe cursor is released even when the query or
                // lookup throws.
                try{
                    if (res != null){
                        res.close();
                    }}catch (Exception e){

                    }
                }

            if(!this.isExistColumn){
                // adiciona a coluna que não existe
                this.criarColunaBairro();

            }

        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * SQLite fills the new column of existing rows with the default, so every product already
     * stored reads 'S'.
     */
    public void criarProdutoAtivo(){
        try{
            db = this.getReadableDatabase();
            String CIAR_COLUNA = "ALTER TABLE produtos ADD COLUMN ativo VARCHAR(20) DEFAULT 'S'";
            db.execSQL(CIAR_COLUNA);
        }catch(SQLiteException erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Returns true when execSQL runs the string in CRIAR_TABELA_RECEBIMENTO without
     * SQLiteException; failures post an empty Runnable, so nothing is shown.
     */
    public boolean atualizarVersao(){
        boolean atualizada = false;
        try{
            db = this.getReadableDatabase();
            String CRIAR_TABELA_RECEBIMENTO = "";
            db.execSQL(CRIAR_TABELA_RECEBIMENTO);
            atualizada= true;
        }catch(SQLiteException e){
            handler.post(new Runnable(){
                @Override
                public void run(){
                }
            });
        }
        return atualizada;
    }

    /**
     * Twenty-seven statements separated by "\n"; inserirEstados splits on that character, so each
     * INSERT must stay on one line, and the explicit ids mean rows can only be re-added after a
     * delete.
     */
    private String sqlEstados = "INSERT INTO estados VALUES (1,'AC','Acre');\n" +
            "INSERT INTO estados VALUES (2,'AL','Alagoas');\n" +
            "INSERT INTO estados VALUES (3,'AP','Amap\u00e1');\n" +
            "INSERT INTO estados VALUES (4,'AM','Amazonas');\n" +
            "INSERT INTO estados VALUES (5,'BA','Bahia');\n" +
            "INSERT INTO estados VALUES (6,'CE','Cear\u00e1');\n" +
            "INSERT INTO estados VALUES (7,'DF','Distrito Federal');\n" +
            "INSERT INTO estados VALUES (8,'ES','Esp\u00edrito Santo');\n" +
            "INSERT INTO estados VALUES (9,'GO','Goi\u00e1s');\n" +
            "INSERT INTO estados VALUES (10,'MA','Maranh\u00e3o');\n" +
            "INSERT INTO estados VALUES (11,'MT','Mato Grosso');\n" +
            "INSERT INTO estados VALUES (12,'MS','Mato Grosso do Sul');\n" +
            "INSERT INTO estados VALUES (13,'MG','Minas Gerais');\n" +
            "INSERT INTO estados VALUES (14,'PA','Par\u00e1');\n" +
            "INSERT INTO estados VALUES (15,'PB','Para\u00edba');\n" +
            "INSERT INTO estados VALUES (16,'PR','Paran\u00e1');\n" +
            "INSERT INTO estados VALUES (17,'PE','Pernambuco');\n" +
            "INSERT INTO estados VALUES (18,'PI','Piau\u00ed');\n" +
            "INSERT INTO estados VALUES (19,'RJ','Rio de Janeiro');\n" +
            "INSERT INTO estados VALUES (20,'RN','Rio Grande do Norte');\n" +
            "INSERT INTO estados VALUES (21,'RS','Rio Grande do Sul');\n" +
            "INSERT INTO estados VALUES (22,'RO','Rond\u00f4nia');\n" +
            "INSERT INTO estados VALUES (23,'RR','Roraima');\n" +
            "INSERT INTO estados VALUES (24,'SC','Santa Catarina');\n" +
            "INSERT INTO estados VALUES (25,'SP','S\u00e3o Paulo');\n" +
            "INSERT INTO estados VALUES (26,'SE','Sergipe');\n" +
            "INSERT INTO estados VALUES (27,'TO','Tocantins');";

    /**
     * execSQL runs a single statement, hence the split. There is no transaction: if one INSERT
     * fails, the earlier rows remain and the rest are skipped.
     */
    public void inserirEstados(){
        try{
            db = this.getWritableDatabase();
            db.execSQL("DELETE FROM estados");
            String[] estados = sqlEstados.split("\n");
            for(String estado : estados){
                // CONFIRMA A GRAVAÇÃO
                db.execSQL(estado);
            }
        }
        catch(Exception erro){
            // PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final Exception erro1 = erro;
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,erro1.toString(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * deleteDatabase reports a missing file through its return value, which is ignored, so the
     * success Toast shows either way; the Toast is made directly, so this must be called on a
     * thread with a Looper.
     */
    public void excluir(){
        try{
            pai.deleteDatabase(DATABASE_NAME);
            Toast.makeText(pai,"Excluído com sucesso",Toast.LENGTH_LONG).show();
        }catch(SQLiteException e){
            Toast.makeText(pai,e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs when DATABASE_VERSION is higher than the stored version; it drops only anuncios and
     * calls the empty onCreate, so the other tables and their rows stay and nothing is recreated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // LIMPAR BANCO DE DADOS
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LABELS);
        //RECRIAR
        onCreate(db);
    }
    public void execSql(){

    }
    /**
     * Reads last_insert_rowid() on the same connection to return the new row's id as text, e.g.
     * "42" when the previous sr_recno in clientes was 41. For a statement that inserts nothing it
     * returns the id of the last insert made on this connection.
     */
    public String inserir(String sql){
        String resultado = "";
        try{
            // OBTENDO ACESSO AO BANCO.
            db = this.getWritableDatabase();
            db.execSQL(sql);
            String querySQL = "select last_insert_rowid()";
            cursor = db.rawQuery(querySQL, null);
            if(cursor.moveToFirst()){
                resultado = cursor.getString(0);
            }
            cursor.close();
        }catch(SQLiteException e){
            //PRECISA SER UM OBJETO FINAL PARA SER CHAMADO NA THREAD
            final SQLiteException erro1 = e;
            // Callers tell failure from success by the "erro: " prefix, since a success is a bare
            // number.
            resultado = "erro: "+erro1.toString();
            // MOSTRA UM TOAST MSG
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(erro1.toString());
                    Toast.makeText(pai,"erro 2: "+erro1.toString(),Toast.LENGTH_LONG).show();

                }
            });
        }
        return resultado;
    }
    /**
     * Returns "ok", or "erro: " followed by the exception text, which is also logged and shown by
     * Toast.
     */
    public String executarSql(String sql){
        String result = "";
        try{
            db = this.getWritableDatabase();
            db.execSQL(sql);
            result = "ok";
        }catch(SQLiteException e){
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(e.toString());
                    Toast.makeText(pai, e.toString(), Toast.LENGTH_LONG).show();
                }
            });
            result = "erro: "+e;
        }
        return result;
    }
    /**
     * db.insert returns -1 instead of throwing on most failures, so the result can be "-1"; "erro"
     * appears only when an SQLiteException escapes. The Toast is made directly, not through
     * handler.
     */
    public String inserirCliente(String label){
        String result;
        try {
            // OBTENDO ACESSO AO BANCO.
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_NAME, label);
            // TODA VEZ QUE UM REGISTRO É INSERIDO O ID AUTO INCREMENTA
            result = String.valueOf(db.insert(TABLE_LABELS, null, values));
        }catch(SQLiteException e){
            Toast.makeText(pai,e.toString(), Toast.LENGTH_LONG).show();
            result = "erro";
        }
        return result;
    }
    /**
     * Returns the open cursor, or null on any exception; the caller must close it, because fechar
     * only reaches it while no later call has replaced the field.
     */
    public Cursor listar(String filtro){
        Cursor retorno = null;
        try{
            db = this.getReadableDatabase();
            cursor = db.rawQuery(filtro, null);
            retorno = cursor;
        }catch(Exception e){
            handler.post(new Runnable(){
                @Override
                public void run(){
                    Principal.gravarErros(e.toString());
                }
            });
        }
        return retorno;
    }
    /**
     * Uses local db and cursor variables, so the shared fields are untouched. filtro is inserted
     * as the WHERE text and columns are read by position 1, 8 and 9, so results depend on
     * anuncios' column order. With LIMIT 1 the loop runs at most once, and no match gives "<?xml
     * version='1.0'?><clientes></clientes>".
     */
    public String detalhes(String filtro){
        String cabecalho = "<?xml version='1.0'?>";
        String detalhes = "";
        String registros = "";
        try{
            // OBTENDO ACESSO AO BANCO.
            SQLiteDatabase db = this.getReadableDatabase();
            String selectQuery = "SELECT * FROM " + TABLE_LABELS + " WHERE " + filtro + " ORDER BY idportal ASC LIMIT 1";
            Cursor cursor = db.rawQuery(selectQuery, null);

            if(cursor.moveToFirst()){
                do{
                    registros += "<registro>";
                    registros += "<cod>"+cursor.getString(1)+"</cod>";
                    registros += "<idcidade>"+cursor.getString(8)+"</idcidade>";
                    registros += "<cidade>" + cursor.getString(9) + "</cidade>";
                    registros += "</registro>";
                }while(cursor.moveToNext());
            }

            cursor.close();
        }catch(SQLiteException e){
            Toast.makeText(pai,e.toString(), Toast.LENGTH_LONG).show();
            detalhes = "erro";
            return detalhes;
        }
        detalhes = cabecalho+"<clientes>" + registros + "</clientes>";
        return detalhes;
    }
    /**
     * True when execSQL completes without SQLiteException; errors are not reported.
     */
    public boolean excluirRegistro(String sql){
        boolean result = false;
        try {
            db = this.getWritableDatabase();
            db.execSQL(sql);
            result = true;
        }catch(SQLiteException e){
            result = false;
        }
        return result;
    }
    /**
     * pag is parsed outside the try, so non-numeric text throws NumberFormatException to the
     * caller. filtro is the delete's WHERE text, and a null filtro removes every row of anuncios.
     * The result is always null and delete errors are ignored.
     */
    public String excluir(String filtro,String pag){
        if(pag!=null && !pag.equals("")){
            pagina = Integer.parseInt(pag);
        }else{
            pagina = 1;
        }

        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete(TABLE_LABELS, filtro, null);
        }catch(SQLiteException e){
        }
        return null;
    }

    /**
     * Turns every orcament row from a fixed cutoff onward into an INSERT statement for the remote
     * database, collects them as {"sql": ...} objects under "dados", and stores that JSON as one
     * row of tabela_dados. Local rows are not changed. It returns true only when the remote
     * executeUpdate completes; any exception gives false with no message.
     */
    public boolean exportarTabelaPedidos(){
        boolean exportada = false;
        Statement stm = null;
        try{

            JSONObject dados = new JSONObject();
            JSONArray arrayRegistros = new JSONArray();

            db = this.getReadableDatabase();
            // data is compared as text, which orders correctly because CURRENT_TIMESTAMP stores
            // 'YYYY-MM-DD HH:MM:SS'; strftime formats previsao_entrega as day/month/year.
            cursor = db.rawQuery("SELECT *, strftime('%d/%m/%Y', previsao_entrega) as dtentrega FROM orcament where data >= '2019-08-01 00:00:00' order by data", null);
            if (cursor.moveToFirst()) {
                do{

                    JSONObject produtos = new JSONObject();
                    // Each value goes through texto, except idAparelho, which is inserted unquoted
                    // as cod_smart, and dtmodif, which is NOW() evaluated by the receiving
                    // database. chave_interna fills both orcamento and chave_interna.
                    produtos.put("sql", "INSERT INTO orcament (filial, orcamento, data, formavend, vendedor, cliente, latitude, longitude, subtotal, desconto, despesas, total, dtmodif, receber, cod_smart, produto, preco, descprod, qtde, cliente_chave, vendedor_chave, pagamento_chave, produto_chave, chave_interna, chave_item, sincronizar)VALUES(" +
                            texto(Principal.codFilial)+", " +
                            texto(cursor.getString(cursor.getColumnIndex("chave_interna")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("data")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("formavend")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("vendedor")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("cliente")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("latitude")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("longitude")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("subtotal")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("desconto")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("despesas")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("total")))+", " +
                            "NOW(), " +
                            texto(cursor.getString(cursor.getColumnIndex("receber")))+", " +
                            ""+Principal.idAparelho+", " +
                            texto(cursor.getString(cursor.getColumnIndex("produto")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("preco")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("descprod")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("qtde")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("cliente_chave")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("vendedor_chave")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("pagamento_chave")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("produto_chave")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("chave_interna")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("chave_item")))+", " +
                            texto(cursor.getString(cursor.getColumnIndex("sincronizar")))+") returning sr_recno");
                    arrayRegistros.put(produtos);
                }while(cursor.moveToNext());
            }
            cursor.close();

            dados.put("dados", arrayRegistros);
            // The JSON is wrapped in single quotes, so its apostrophes are doubled a second time:
            // a value a'b becomes 'a''b' from texto, and then ''a''''b'' here; the receiving
            // database stores it back as 'a''b' inside the JSON.
            dados_exp = "INSERT INTO tabela_dados (aparelho, dados) VALUES ("+Principal.idAparelho+", '"+(dados.toString().replace("'", "''"))+"')";

            // conectar() runs before conexao is read, and createStatement is called on the field
            // it leaves.
            Principal.cn.conectar();
            stm = Principal.cn.conexao.createStatement();
            stm.executeUpdate(dados_exp);

            exportada = true;
        }catch(Exception e){

        }finally{
            // Only the statement is closed; the connection held by Principal.cn stays open.
            try{ if(stm != null) stm.close(); }catch(Exception e){}
        }
        return exportada;
    }
    /**
     * A null becomes the bare word NULL; any other value is quoted with its apostrophes doubled,
     * e.g. "12.50" gives '12.50' and a'b gives 'a''b'.
     */
    private static String texto(String valor){
        return valor == null ? "NULL" : "'"+valor.replace("'", "''")+"'";
    }
    /**
     * Closes only the cursor field, the one from the latest inserir, listar or
     * exportarTabelaPedidos; only an SQLiteException is caught and shown.
     */
    public void fechar(){
        try{
            if(cursor!=null){
                cursor.close();
            }
        }catch(SQLiteException e){
            Toast.makeText(pai,e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
