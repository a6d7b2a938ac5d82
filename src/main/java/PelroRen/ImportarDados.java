/*
 * Pulls clients, sellers, payment methods and products from the server database into the local
 * SQLite database, updating each local row that matches on chave_interna and inserting the rest.
 * importar connects through Principal.cn and reads this device's aparelhos row to decide whether
 * an import is due and to seed Principal.dataUpdates with a cutoff date for each table. It then
 * processes the four tables in a fixed order, each one ordered by dtmodif, and writes each row's
 * dtmodif back to aparelhos as it goes. Progress and error alerts are posted through a Handler,
 * and all shared state lives in static fields of Principal. checkPendenciaUpdate runs the same
 * missing-formula test that importar uses to force a full payment-method import.
 */
package PelroRen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ImportarDados {

	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so every alert,
	 * toast and animation call posted here runs on that thread, not on the thread running
	 * importar.
	 */
	private Handler handler = new Handler();
	/**
	 * Kept in a field because the error Toast is built later, inside a posted Runnable.
	 */
	private Context context;
	/**
	 * Local lookup cursor reused by every loop iteration and by the formula check; each use closes
	 * it before the next query reassigns it.
	 */
	private Cursor resultSet;
	/**
	 * Empty means no import is due; otherwise it holds the last sync time, or the fixed first-sync
	 * date.
	 */
	private String dataSinc = "";
	
	/**
	 * Returns true only when the connection reply reports success and every later step finishes
	 * without an exception. It also returns true when the connection works but no import was due.
	 */
	public boolean importar(Context c, boolean sincClientes, boolean sincPedidos){
		
		this.context = c;
		
		boolean retorno = false;
		String resp = "";
		// Reset here so a value left from an earlier call cannot start an import when the
		// aparelhos query finds no row this time.
		dataSinc = "";
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				Principal.alertaProcessandoSinc.abrirAlerta("CONECTANDO SERVIDOR...");
			}	
		});
		
		//aguarda 100 milisegundos
		this.intervalo();
		
		// se conectar ao banco do cliente
		resp = Principal.cn.conectar2();
		// conectar2 reports its outcome as text; only a reply containing "sucesso" counts as
		// connected. Any other reply goes to the connection-error alert and returns false.
		if(resp.contains("sucesso")){
	
			try {					
				
				handler.post(new Runnable(){
					@Override
					public void run() {
						Principal.alertaProcessandoSinc.addMensagem("VERIFICANDO IMPORTAÇÃO...");				
					}	
				});
								
				SQLiteDatabase bd = Principal.bancoDados.getReadableDatabase();
				
				Statement stm = Principal.cn.conexao.createStatement(); 
				// A second Statement is needed because running another query on stm would close
				// the ResultSet being looped over; the per-row aparelhos updates go through this
				// one.
				Statement stmAparelho = Principal.cn.conexao.createStatement(); 
				ResultSet rs = null;
				String sql = "", sql1 = "";
				// Never incremented, so the first progress message for each table reads "0 /
				// total".
				int linha_atual = 0;
				
				// A row comes back only when this device has never synced, or when the server data
				// changed (update_dados) at or after its last sync. With no row, dataSinc stays
				// empty and nothing is imported.
				rs = stm.executeQuery("SELECT aparelhos.*, to_char(ultima_sinc,'DD/MM/YYYY HH:MI:SS') as data_sinc FROM aparelhos WHERE id = "+Principal.idAparelho+" and (ultima_sinc IS NULL OR ultima_sinc <= update_dados)");
				
			    if(rs.next()) {    	
			    	// First sync: every cutoff is set to 2000-01-01, so any row modified from that
			    	// date onward is imported.
			    	if(rs.getString("ultima_sinc") == null){
			    		dataSinc = "2000-01-01 00:00:00";   			    		
			    		Principal.dataUpdates.put("updateClientes", "2000-01-01 00:00:00");
			    		Principal.dataUpdates.put("updateFuncionarios", "2000-01-01 00:00:00");
			    		Principal.dataUpdates.put("updatePagamentos", "2000-01-01 00:00:00");
			    		Principal.dataUpdates.put("updateProdutos", "2000-01-01 00:00:00");
			    		
			    	}else{
			    		// On later syncs each table resumes from its own sinc_* column, which the
			    		// loops below move forward one row at a time.
			    		dataSinc = rs.getString("ultima_sinc");	    		
			    		Principal.dataUpdates.put("updateClientes", rs.getString("sinc_clientes"));
			    		Principal.dataUpdates.put("updateFuncionarios", rs.getString("sinc_funcionarios"));
			    		Principal.dataUpdates.put("updatePagamentos", rs.getString("sinc_pagamentos"));
			    		Principal.dataUpdates.put("updateProdutos", rs.getString("sinc_produtos"));
			    	}
			    }
			    rs.close();
				
				// Skipped when no aparelhos row matched. In that case ultima_sinc is not stamped
				// either, but the initialisation step and the true result still follow.
				if(!dataSinc.equals("")){
										
					String totalRegistros = "";
					//campos para atualizar
					String camposCliente = "nome, cpf_cnpj, rg_ie, estado, cidade, endereco, bairro, fone, email, obs1, dtmodif, codigo, sr_deleted, limite, chave_interna, cod_smart, bloquea, apelido";
					String camposVendedor = "nome, cpf, rg, endereco, telefone, apelido, dtmodif, codigo, sr_deleted, chave_interna, cod_smart";
					String camposFormaVend = "nome, dtmodif, codigo, receber, sr_deleted, chave_interna, cod_smart, formula";
					String camposProdutos = "nome, referenc, und, ativo, precovndi, codfisc, grupo, fornec1, comissao, dtmodif, codigo, sr_deleted, saldo, chave_interna, cod_smart";
					
					// passa valor para poder processar as informações a ser atualizadas
					stm.executeUpdate("UPDATE clientes SET chave_interna = codigo WHERE chave_interna IS NULL");
					
					//clientes
					String complemento = "";
					// In restricted mode only clients whose vendedor equals the logged-in user id
					// are imported.
					if(Principal.clientesRestrito.equalsIgnoreCase("S")){
						complemento = " and vendedor = '"+Principal.idUsuario+"'"; 
					}

					//clientes que tiveram atualizações após a última sincronização
					sql = "SELECT * FROM clientes WHERE dtmodif >= '"+Principal.dataUpdates.get("updateClientes")+"'"+complemento;
					
					// consulta para retornar o total de registros
					rs = stm.executeQuery(sql.replace("*", " count(sr_recno) as total"));
					// The count query is the same select with "*" replaced, for example "SELECT
					// count(sr_recno) as total FROM clientes WHERE dtmodif >= '...'".
					// totalRegistros is set only when the count is above zero.
					if(rs.next()){
						if(rs.getInt("total") > 0){
							totalRegistros = rs.getString("total");
							Principal.abreAlerta("IMPORTANDO CLIENTES\n"+linha_atual+" / "+totalRegistros);
						}
					};
					rs.close();
										
					// Ascending dtmodif makes the sinc_clientes value written after each row a
					// high-water mark. Because the filter is >=, a rerun imports the last
					// processed row again, and the chave_interna lookup turns that into an update.
					rs = stm.executeQuery((sql.replace("*", camposCliente))+" ORDER BY dtmodif ASC");

					//valida resultado
					while(rs.next()){
						String bloquea = null;
						Double saldo_devedor = 0.0;
						
						// bloquea stays null when the server value is null.
						if(rs.getString("bloquea") != null) bloquea = rs.getString("bloquea");
						
						// Open balance sums valor + juros - vlpago - parcial - desconto - devoluc
						// over the client's invoices, with nulls counted as 0. For example, valor
						// 100, juros 5 and vlpago 30 give 75. A client with no invoices gets a
						// null sum, so saldo_devedor stays 0.0.
						PreparedStatement st = Principal.cn.conexao.prepareStatement("select (sum(coalesce(faturas.valor,0)+coalesce(faturas.juros,0)-coalesce(faturas.vlpago,0)+-coalesce(faturas.parcial,0)-coalesce(faturas.desconto,0)-coalesce(faturas.devoluc,0))) as saldo from faturas where cliente=?");
						// A null codigo throws here and sends the whole import to the catch block.
						st.setString(1, rs.getString("codigo").trim());
						ResultSet rs_saldo = st.executeQuery();
						
						if(rs_saldo.next()){
							if(rs_saldo.getString("saldo") != null){
								saldo_devedor = rs_saldo.getDouble("saldo");
							}
						}
						
						rs_saldo.close();						
						st.close();
						
						// getRow is 1-based, so the first client shows "1 / total".
						Principal.abreAlerta("IMPORTANDO CLIENTES\n"+rs.getRow()+" / "+totalRegistros);
												
						//obtem dados de cliente, pela chave interna
						bd = Principal.bancoDados.getReadableDatabase();
						// A match on chave_interna decides whether the row is updated or inserted.
						resultSet = bd.rawQuery("SELECT * FROM clientes WHERE chave_interna = ? LIMIT 1", new String[]{campo(rs, "chave_interna")});
						
						// An existing row is overwritten with server values and marked sincronizar
						// '0' and status_exportar 1. cod_smart is left as it is.
						if(resultSet.getCount() > 0){ // consulta local obteve resultados, então vamos editar o registro				
								//edição
							bd = Principal.bancoDados.getWritableDatabase();
							
							bd.execSQL("UPDATE clientes SET nome = ?, cpf_cnpj = ?"+
							", rg_ie = ?, estado = ?, cidade = ?"+
							", endereco = ?, bairro = ?, fone = ?"+
							", email = ?, obs1 = ?, sincronizar = '0', dtmodif = ?,"+
							" codigo = ?, sr_deleted = ?, status_exportar = 1, limite = ?, bloquea = ?, saldo_devedor = ?, apelido = ?"+
							" WHERE chave_interna = ?",
							new Object[]{campo(rs, "nome"), campo(rs, "cpf_cnpj"), campo(rs, "rg_ie"), campo(rs, "estado"), campo(rs, "cidade"),
							campo(rs, "endereco"), campo(rs, "bairro"), String.valueOf(rs.getString("fone")), campo(rs, "email"), campo(rs, "obs1"), campo(rs, "dtmodif"),
							rs.getString("codigo").trim(), String.valueOf(rs.getString("sr_deleted")), campo(rs, "limite"), bloquea, String.valueOf(saldo_devedor), campo(rs, "apelido"),
							campo(rs, "chave_interna")});
							
							// Budgets saved on the device that point at this client only through
							// cliente_chave get the server codigo filled in. Rows that already
							// have a cliente are not touched.
							bd.execSQL("UPDATE orcament SET cliente = ?  WHERE cliente_chave = ? and cliente IS NULL",
							new Object[]{rs.getString("codigo").trim(), campo(rs, "chave_interna")});
							
							
						}else{ // não foi posivel localziar os dados por meio de pesquisa, por tanto, lets go inserir
							bd = Principal.bancoDados.getWritableDatabase();
							
							// A new row also stores cod_smart, which the update branch never
							// writes.
							bd.execSQL("INSERT INTO clientes (nome, cpf_cnpj, rg_ie, estado, cidade, endereco, bairro, fone, email, obs1, sincronizar, dtmodif, "+
							"chave_interna, cod_smart, codigo, sr_deleted, status_exportar,  limite, bloquea, saldo_devedor, apelido)"+
							" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?, ?, ?, ?, 1, ?, ?, ?, ?)",
							new Object[]{campo(rs, "nome"), campo(rs, "cpf_cnpj"), campo(rs, "rg_ie"), campo(rs, "estado"),
							campo(rs, "cidade"), campo(rs, "endereco"), campo(rs, "bairro"),
							String.valueOf(rs.getString("fone")), campo(rs, "email"), campo(rs, "obs1"),
							campo(rs, "dtmodif"), campo(rs, "chave_interna"), campo(rs, "cod_smart"),
							rs.getString("codigo").trim(), String.valueOf(rs.getString("sr_deleted")), campo(rs, "limite"), bloquea, String.valueOf(saldo_devedor), campo(rs, "apelido")});
							
						}
						
						// atualiza dados de sincronização do aparelho
						stmAparelho.executeUpdate("UPDATE aparelhos  SET sinc_clientes = '"+rs.getString("dtmodif")+"' WHERE id = "+Principal.idAparelho);							
						// Cursor and database are closed on every row, and the next iteration
						// opens them again.
						resultSet.close();	
						Principal.bancoDados.fechar();						
					};

					rs.close();
					
					//vendedor
					//passa valor para atualizar campo chave_interna vazio
					stm.executeUpdate("UPDATE vendedor SET chave_interna = codigo WHERE chave_interna IS NULL");
										
					//funcionarios que tiveram atualizações após a última sincronização
					sql = "SELECT * FROM vendedor WHERE dtmodif >= '"+Principal.dataUpdates.get("updateFuncionarios")+"'";

					// consulta para retornar o total de registros
					rs = stm.executeQuery(sql.replace("*", " count(sr_recno) as total"));
					if(rs.next()){
						if(rs.getInt("total") > 0){
							totalRegistros = rs.getString("total");
							Principal.abreAlerta("IMPORTANDO VENDEDORES\n"+linha_atual+" / "+totalRegistros);
						}
					};
					rs.close();
					// Same count, then ordered import pattern as for clients, keyed by the
					// sinc_funcionarios cutoff.
					rs = stm.executeQuery((sql.replace("*", camposVendedor))+" ORDER BY dtmodif ASC");

					//valida resultado
					while(rs.next()){
						Principal.abreAlerta("IMPORTANDO VENDEDORES\n"+rs.getRow()+" / "+totalRegistros);
				
						//obtem dados de vendedor, pela chave interna
						bd = Principal.bancoDados.getReadableDatabase();
						resultSet = bd.rawQuery("SELECT * FROM vendedor WHERE chave_interna = ? LIMIT 1", new String[]{campo(rs, "chave_interna")});
						
						if(resultSet.getCount() > 0){ // consulta local obteve resultados, então vamos editar o registro
								//edição
							bd = Principal.bancoDados.getWritableDatabase();
							
							// contsaldo and contlimite are taken from the settings in Principal,
							// not from the server row.
							bd.execSQL("UPDATE vendedor SET nome = ?, cpf = ?, rg = ?"+
								", endereco = ?, telefone = ?, apelido = ?"+
								", sincronizar = '0', dtmodif = ?, codigo = ?,"+
								" sr_deleted = ?, status_exportar = 1, contsaldo = ?, contlimite = ?"+
								" WHERE chave_interna = ?",
								new Object[]{campo(rs, "nome"), campo(rs, "cpf"), campo(rs, "rg"),
								campo(rs, "endereco"), campo(rs, "telefone"), campo(rs, "apelido"),
								campo(rs, "dtmodif"), rs.getString("codigo").trim(),
								String.valueOf(rs.getString("sr_deleted")), String.valueOf(Principal.contSaldo), String.valueOf(Principal.contLimite),
								campo(rs, "chave_interna")});
							
							// Fills the server seller code into local budgets that only carry
							// vendedor_chave.
							bd.execSQL("UPDATE orcament SET vendedor = ?  WHERE vendedor_chave = ? and vendedor IS NULL",
							new Object[]{rs.getString("codigo").trim(), campo(rs, "chave_interna")});
							
							
						}else{ // não foi posivel localziar os dados por meio de pesquisa, por tanto, lets go inserir
							bd = Principal.bancoDados.getWritableDatabase();
							
							bd.execSQL("INSERT INTO vendedor (nome, cpf, rg, endereco, telefone, apelido, sincronizar, dtmodif, chave_interna, cod_smart, codigo, sr_deleted, status_exportar, contsaldo, contlimite)"+				
									" VALUES (?, ?, ?, ?, ?, ?, '0', ?, ?, ?, ?, ?, 1, ?, ?)",
									new Object[]{campo(rs, "nome"), campo(rs, "cpf"), campo(rs, "rg"),
									campo(rs, "endereco"), campo(rs, "telefone"), campo(rs, "apelido"),
									campo(rs, "dtmodif"), campo(rs, "chave_interna"), campo(rs, "cod_smart"),
									rs.getString("codigo").trim(), String.valueOf(rs.getString("sr_deleted")), String.valueOf(Principal.contSaldo), String.valueOf(Principal.contLimite)});
									
						}
					
																	
						// atualiza dados de sincronização do aparelho
						stmAparelho.executeUpdate("UPDATE aparelhos  SET sinc_funcionarios = '"+rs.getString("dtmodif")+"' WHERE id = "+Principal.idAparelho);							
						resultSet.close();	
						Principal.bancoDados.fechar();													
					};
							
					//formaveds
					///passa valor para atualizar campo chave_interna vazio
					stm.executeUpdate("UPDATE formaved SET chave_interna = codigo WHERE chave_interna IS NULL");
										
					//formaveds que tiveram atualizações após a última sincronização
					//se houver formaved local sem formula, importa todos os registros; senão, apenas os modificados/incluídos
					

					boolean update_formula = false;
					// Decides between a full or an incremental payment-method import; the test is
					// the same as checkPendenciaUpdate.
					bd = Principal.bancoDados.getReadableDatabase();
					
					// NULL and '' both count as a missing formula. The second query runs only when
					// the first finds none.
					resultSet = bd.rawQuery("SELECT * FROM formaved WHERE formula IS NULL LIMIT 1", null);
					if(resultSet.getCount() > 0){
						update_formula = true;
					}else{
					    resultSet.close();
						resultSet = bd.rawQuery("SELECT * FROM formaved WHERE formula = '' LIMIT 1", null);
						if(resultSet.getCount() > 0){
							update_formula = true;
						}												
					}
										
					
								
					resultSet.close();
					Principal.bancoDados.fechar();
					
					if(update_formula){
						// If any local payment method lacks a formula, every server row is fetched
						// and the updatePagamentos cutoff is ignored.
						sql1 = "SELECT * FROM formaved";
					}else{
						sql1 = "SELECT * FROM formaved WHERE dtmodif >= '"+Principal.dataUpdates.get("updatePagamentos")+"'";
					}
					
					// consulta para retornar o total de registros
					rs = stm.executeQuery(sql1.replace("*", " count(sr_recno) as total"));
					
					if(rs.next()){
					
						if(rs.getInt("total") > 0){
							totalRegistros = rs.getString("total");
							Principal.abreAlerta("IMPORTANDO FORMAS DE PAGAMENTO\n"+linha_atual+" / "+totalRegistros);
						}
					};
					rs.close();

					// This loop never closes rs itself; the rs.close() after it releases the
					// exhausted result set.
					rs = stm.executeQuery((sql1.replace("*", camposFormaVend))+" ORDER BY dtmodif ASC");
					
					//valida resultado
					while(rs.next()){
						Principal.abreAlerta("IMPORTANDO FORMAS DE PAGAMENTO\n"+rs.getRow()+" / "+totalRegistros);

						//obtem dados de formaved, pela chave interna
						bd = Principal.bancoDados.getReadableDatabase();
						resultSet = bd.rawQuery("SELECT * FROM formaved WHERE chave_interna = ? LIMIT 1", new String[]{campo(rs, "chave_interna")});
						
						if(resultSet.getCount() > 0){ // consulta local obteve resultados, então vamos editar o registro
								//edição
							bd = Principal.bancoDados.getWritableDatabase();
							
							bd.execSQL("UPDATE formaved SET nome = ?,"+
							" sincronizar = '0', dtmodif = ?, codigo = ?, receber = ?,"+
							" sr_deleted = ?, formula = ?, status_exportar = 1"+
							" WHERE chave_interna = ?",
							new Object[]{campo(rs, "nome"),
							campo(rs, "dtmodif"), rs.getString("codigo").trim(), rs.getString("receber").trim(),
							String.valueOf(rs.getString("sr_deleted")), campo(rs, "formula"),
							campo(rs, "chave_interna")});

							// Local budgets linked only by pagamento_chave get the server
							// payment-method code.
							bd.execSQL("UPDATE orcament SET formavend = ?  WHERE pagamento_chave = ? and formavend IS NULL",
							new Object[]{rs.getString("codigo").trim(), campo(rs, "chave_interna")});
							
							
						}else{ // não foi posivel localziar os dados por meio de pesquisa, por tanto, lets go inserir
							bd = Principal.bancoDados.getWritableDatabase();
							
							bd.execSQL("INSERT INTO formaved (nome, sincronizar, dtmodif, chave_interna, cod_smart, codigo, receber, sr_deleted, status_exportar, formula)"+				
									" VALUES (?, '0', ?, ?, ?, ?, ?, ?, 1, ?)",
									new Object[]{campo(rs, "nome"), campo(rs, "dtmodif"),
									campo(rs, "chave_interna"), rs.getObject("cod_smart"),
									rs.getString("codigo").trim(), rs.getString("receber").trim(), String.valueOf(rs.getString("sr_deleted")),
									campo(rs, "formula")});
						}
					
						// atualiza dados de sincronização do aparelho
						stmAparelho.executeUpdate("UPDATE aparelhos  SET sinc_pagamentos = '"+rs.getString("dtmodif")+"' WHERE id = "+Principal.idAparelho);							
						resultSet.close();	
						Principal.bancoDados.fechar();											
					};

					rs.close();
					
					//produtos
					///passa valor para atualizar campo chave_interna vazio
					stm.executeUpdate("UPDATE produtos SET chave_interna = codigo WHERE chave_interna IS NULL");
										
					//produtos que tiveram atualizações após a última sincronização
					sql1 = "SELECT * FROM produtos WHERE dtmodif >= '"+Principal.dataUpdates.get("updateProdutos")+"'";
					
					// consulta para retornar o total de registros		
					rs = stm.executeQuery(sql1.replace("*", " count(sr_recno) as total"));

					if(rs.next()){
						if(rs.getInt("total") > 0){
							totalRegistros = rs.getString("total");
							Principal.abreAlerta("IMPORTANDO PRODUTOS\n"+linha_atual+" / "+totalRegistros);
						}
					};
										
					rs.close();

					// Products follow the same pattern, with the sinc_produtos cutoff and saldo
					// taken straight from the server row.
					rs = stm.executeQuery((sql1.replace("*", camposProdutos))+" ORDER BY dtmodif ASC");

					//valida resultado
					while(rs.next()){
						Principal.abreAlerta("IMPORTANDO PRODUTOS\n"+rs.getRow()+" / "+totalRegistros);

						//obtem dados de produto, pela chave interna
						bd = Principal.bancoDados.getReadableDatabase();
						resultSet = bd.rawQuery("SELECT * FROM produtos WHERE chave_interna = ? LIMIT 1", new String[]{campo(rs, "chave_interna")});
						
						if(resultSet.getCount() > 0){ // consulta local obteve resultados, então vamos editar o registro
								//edição
							bd = Principal.bancoDados.getWritableDatabase();
							
							bd.execSQL("UPDATE produtos SET nome = ?, referenc = ?"+
							", und = ?, precovndi = ?, codfisc = ?"+
							", grupo = ?, fornec1 = ?, comissao = ?"+
							", sincronizar = '0', dtmodif = ?"+
							", codigo = ?, sr_deleted = ?, status_exportar = 1"+
							", saldo = ?, ativo = ?"+
							" WHERE chave_interna = ?",
							new Object[]{campo(rs, "nome"), campo(rs, "referenc"),
							campo(rs, "und"), campo(rs, "precovndi"), campo(rs, "codfisc"),
							campo(rs, "grupo"), campo(rs, "fornec1"), campo(rs, "comissao"),
							campo(rs, "dtmodif"),
							rs.getString("codigo").trim(), String.valueOf(rs.getString("sr_deleted")),
							campo(rs, "saldo"), String.valueOf(rs.getString("ativo")),
							campo(rs, "chave_interna")});

							// Local budgets linked only by produto_chave get the server product
							// code.
							bd.execSQL("UPDATE orcament SET produto = ?  WHERE produto_chave = ? and produto IS NULL",
							new Object[]{rs.getString("codigo").trim(), campo(rs, "chave_interna")});
							
							
						}else{ // não foi posivel localziar os dados por meio de pesquisa, por tanto, lets go inserir
							bd = Principal.bancoDados.getWritableDatabase();
							
							bd.execSQL("INSERT INTO produtos (nome, referenc, und, precovndi, codfisc, grupo, fornec1"+									
							", comissao, sincronizar, dtmodif, chave_interna, cod_smart, codigo, sr_deleted, status_exportar, saldo, ativo)"+				
							" VALUES (?, ?, ?, ?, ?, ?, ?, ?, '0', ?, ?, ?, ?, ?, 1, ?, ?)",
							new Object[]{campo(rs, "nome"), campo(rs, "referenc"), campo(rs, "und"), campo(rs, "precovndi"),
							campo(rs, "codfisc"), campo(rs, "grupo"), campo(rs, "fornec1"),
							campo(rs, "comissao"), campo(rs, "dtmodif"), campo(rs, "chave_interna"),
							rs.getObject("cod_smart"), rs.getString("codigo").trim(), String.valueOf(rs.getString("sr_deleted")), campo(rs, "saldo"),
							String.valueOf(rs.getString("ativo"))});
						}
					
						// atualiza dados de sincronização do aparelho
						stmAparelho.executeUpdate("UPDATE aparelhos  SET sinc_produtos = '"+rs.getString("dtmodif")+"' WHERE id = "+Principal.idAparelho);							
						resultSet.close();	
						Principal.bancoDados.fechar();																	
					};
					
					// atualiza data de sincronização do aparelho atual
					stm.executeUpdate("UPDATE aparelhos  SET ultima_sinc = NOW() WHERE id = "+Principal.idAparelho);
					
					// The result set closed here belongs to the finished product loop.
					rs.close();

					stm.close();
					stmAparelho.close();
					
					// Closed once the import is done; the finally block still calls cn.fechar
					// afterwards.
					Principal.cn.conexao.close();

				}
				
				// Runs on every successful connection, even when no import was due. Once iniciado
				// is 1, in memory and in the versao table, later calls skip it.
				if(Principal.iniciado ==  0){
					
					bd.execSQL("UPDATE versao SET iniciado = 1 WHERE id = 1");
					
					Principal.iniciado = 1;
					
				}
					
				// Reached only after every statement above finished without throwing.
				retorno = true;
				
				//Atualiza alerta sincronização
				handler.post(new Runnable(){
					@Override
					public void run() {
					// Stops the sync animation and resets it to its first frame.
					Principal.alertSinc.stop();
					Principal.alertSinc.selectDrawable(0);
					}
				});
				
				//realiza atualização dados iniciais
				Principal.popularDadosIniciais("");	
				
			}catch (final Exception objErroConexao) {
				handler.post(new Runnable(){
					@Override
					public void run() {
						// The error is logged and shown as a toast, and the processing alert is
						// swapped for the error alert. retorno stays false.
						Principal.gravarErros(objErroConexao.toString());
						
						Toast.makeText(context, "Erro 1: " + objErroConexao.toString(), Toast.LENGTH_LONG).show();
						Principal.alertaProcessandoSinc.hide();
						Principal.alertaErro.abrirAlerta("ERRO: "+objErroConexao);
						
					}
				});
			}finally {
				// Runs on success and on failure, so the server connection is released either way.
				Principal.cn.fechar();
			}
			
		}else{ // verifica se ouve erro na conexão
			handler.post(new Runnable(){
				@Override
				public void run() {
					// A failed connection throws nothing; it only swaps the alert and leaves the
					// result false.
					Principal.alertaProcessandoSinc.hide();
					Principal.alertaErro.abrirAlerta("ERRO NAO CONEXÃO COM O SERVIDOR\nTENTE NOVAMENTE");
				}
			});
			
		}
		
		return retorno;
	}
	
	/**
	 * Any exception from the local queries is swallowed, and the method then returns false.
	 */
	public static boolean checkPendenciaUpdate(){
		
		boolean update_formula = false;
		
		try {
			SQLiteDatabase bd = Principal.bancoDados.getReadableDatabase();
			
			Cursor resultSet = bd.rawQuery("SELECT * FROM formaved WHERE formula IS NULL LIMIT 1", null);
			if(resultSet.getCount() > 0){
				update_formula = true;
			}else{
			    resultSet.close();
				resultSet = bd.rawQuery("SELECT * FROM formaved WHERE formula = '' LIMIT 1", null);
				if(resultSet.getCount() > 0){
					update_formula = true;
				}												
			}
			
			resultSet.close();
			Principal.bancoDados.fechar();
			
		} catch (Exception e) {
		}
		
		return update_formula;
		
	}
	
	// sr_deleted, ativo and fone are read with String.valueOf instead: the local filters (sr_deleted <> 'T', ativo <> 'N') and the client list expect text there
	private static String campo(ResultSet rs, String nome) throws SQLException {
		return rs.getString(nome);
	}
	
	/**
	 * Blocks the calling thread for 100 ms. If interrupted, it prints the stack trace and returns
	 * early.
	 */
	public void intervalo(){
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {		
			e1.printStackTrace();		
		}
	}
}
