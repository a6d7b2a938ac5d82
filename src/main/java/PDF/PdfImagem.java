/*
 * Builds a sales-order PDF from HTML templates and opens it in a viewer app. run() loads four
 * raw-resource templates through lerModelo, then calls getDados, which fills the company, order
 * header, item and installment fields from the database. run() then posts the rendering to
 * handler: placeholders in the body template are replaced, the HTML passes through an XMLWorker
 * CSS, HTML and PDF pipeline into a file on external storage, and an ACTION_VIEW intent opens that
 * file. chavePedido must be set before run() because it selects the order, and itens and parcelas
 * are only ever appended to.
 */
package PDF;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import br.com.quarerex.junior.Principal;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.codec.Base64;
import com.itextpdf.tool.xml.XMLWorker;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.itextpdf.tool.xml.html.Tags;
import com.itextpdf.tool.xml.parser.XMLParser;
import com.itextpdf.tool.xml.pipeline.css.CSSResolver;
import com.itextpdf.tool.xml.pipeline.css.CssResolverPipeline;
import com.itextpdf.tool.xml.pipeline.end.PdfWriterPipeline;
import com.itextpdf.tool.xml.pipeline.html.AbstractImageProvider;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipeline;
import com.itextpdf.tool.xml.pipeline.html.HtmlPipelineContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Socket;

import utilitarios.FuncoesMatematica;
import utilitarios.Moeda;
import utilitarios.Relogio;

/**
 * Implements Runnable so the database work in run() can run on a worker thread while the PDF
 * rendering and toasts are posted back through handler.
 */
public class PdfImagem implements Runnable{
	public String pagina = "";
	public String data = "";
	public BufferedReader in;
	public BufferedWriter wr;
	public Socket socket;
	public String session = null;
	public Method metodo;
	public Class [] parameterTypes;
	public Object obj;
	public String nomeFuncao = null;
	/**
	 * Cursor shared by the two queries in getDados; it is reassigned for the second query and
	 * closed at the end or in the catch.
	 */
	public Cursor resultSet = null;	
	/**
	 * Input key of the order to print; getDados overwrites it with the chave_interna value read
	 * from the first row.
	 */
	public String chavePedido = "";
	public String dataPedido = "";
	public String codCliente = "";
	public String nomeCliente = "";
	public String idCliente = "";
	public String entrega = "";
	public String endCliente = "";
	public String cidCliente = "";
	public String ufCliente = "";
	public String cepCliente = "";
	public String codVendedor = "";
	public String nomeVendedor = "";
	public String idVendedor = "";
	public String codPagamento = "";
	public String nomePagamento = "";
	public String idPagamento = "";
	public String receber = "";
	public String subtotal = "";
	public String desconto = "";
	public String acrescimo = "";
	public String total = "";
	public String parcela = "";
	public String parcelaData = "";
	public String parcelaValor = "";
	public String parcelaChave = "";	
	/**
	 * Template text read by lerModelo; htmlItens and itensParcelas are per-row fragments copied
	 * once per item or installment into itens and parcelas.
	 */
	public String htmlCorpo = "";
	public String htmlItens = "";
	public String itens = "";
	public String htmlParcelas = "";
	public String itensParcelas = "";
	public String parcelas = "";
	public String nomeEmpresa = "";
	public String enderecoEmpresa = "";
	public String telefoneEmpresa = "";
	public String observacao = "";
	public FontProvider fontProvider;
	public Context context;
	/**
	 * Created at construction, so it posts to the Looper of the thread that built this object, not
	 * the thread that calls run().
	 */
	private Handler handler = new Handler();
	
    public PdfImagem(Context context){
    	this.context = context;
    }
    
	/**
	 * The templates are read before getDados because getDados copies itensParcelas and htmlItens
	 * into the parcelas and itens strings.
	 */
	public void run() {		
		data = "junior";
		htmlCorpo = this.lerModelo("modelo_pedido");
		htmlItens = this.lerModelo("itens_pedido");
		htmlParcelas = this.lerModelo("cab_parcela");
		itensParcelas = this.lerModelo("itens_parcelas");

		
		try {			
			getDados();
			// Everything after the data load happens in this posted Runnable, so the file write
			// and the startActivity call run on the handler's thread.
			handler.post(new Runnable() {
				public void run() {
					try{

						// Each replace swaps every occurrence of the placeholder; a field still
						// null here, such as a client column missing from the join, makes replace
						// throw, and that lands in the generic catch below.
						htmlCorpo = htmlCorpo.replace("#cliente#", nomeCliente);
						htmlCorpo = htmlCorpo.replace("#vendedor#", nomeVendedor);
						htmlCorpo = htmlCorpo.replace("#chave#", chavePedido);
						htmlCorpo = htmlCorpo.replace("#vendedor#", nomeVendedor);
						htmlCorpo = htmlCorpo.replace("#data#", dataPedido);
						htmlCorpo = htmlCorpo.replace("#entrega#", entrega);
						htmlCorpo = htmlCorpo.replace("#pagamento#", nomePagamento);
						htmlCorpo = htmlCorpo.replace("#obs_pedido#", observacao);
						htmlCorpo = htmlCorpo.replace("#nome_empresa#", nomeEmpresa);
						htmlCorpo = htmlCorpo.replace("#endereco_empresa#", enderecoEmpresa);
						htmlCorpo = htmlCorpo.replace("#telefone_empresa#", telefoneEmpresa);
						htmlCorpo = htmlCorpo.replace("#endereco#", endCliente);
						htmlCorpo = htmlCorpo.replace("#cidade#", cidCliente);
						htmlCorpo = htmlCorpo.replace("#cep#", cepCliente);
						htmlCorpo = htmlCorpo.replace("#itens#", itens);

						// With no installment rows, both the installment header and its rows are
						// blanked, so the table header does not appear empty in the PDF.
						if(!parcelas.equals("")){
							htmlCorpo = htmlCorpo.replace("#cab_parcelas#", htmlParcelas);
							htmlCorpo = htmlCorpo.replace("#itens_parcelas#", parcelas);
						}else{
							htmlCorpo = htmlCorpo.replace("#cab_parcelas#", "");
							htmlCorpo = htmlCorpo.replace("#itens_parcelas#", "");
						}			
						
						htmlCorpo = htmlCorpo.replace("#subtotalgeral#", subtotal);
						htmlCorpo = htmlCorpo.replace("#descontogeral#", desconto);			
						htmlCorpo = htmlCorpo.replace("#despesageral#", acrescimo);
						htmlCorpo = htmlCorpo.replace("#totalgeral#", total);			

						// The file is created first so its parent directories exist before
						// FileOutputStream opens the same path for PdfWriter.
						File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/" + "pedido.pdf");
						f.getParentFile().mkdirs();
						f.createNewFile();
						
						Document document = new Document();
						PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/" + "pedido.pdf"));
						document.open();
						// The pipeline runs CSS resolution, then HTML tag handling, then PDF
						// writing; the image provider lets data-URI images in the template be
						// embedded.
						CSSResolver cssResolver = XMLWorkerHelper.getInstance().getDefaultCssResolver(true);
						HtmlPipelineContext htmlContext = new HtmlPipelineContext(null);
						htmlContext.setTagFactory(Tags.getHtmlTagProcessorFactory());
						htmlContext.setImageProvider(new PdfImagem.Base64ImageProvider());
						PdfWriterPipeline pdf = new PdfWriterPipeline(document, writer);
						HtmlPipeline html = new HtmlPipeline(htmlContext, pdf);
						CssResolverPipeline css = new CssResolverPipeline(cssResolver, html);
						XMLWorker worker = new XMLWorker(css, true);
						XMLParser p = new XMLParser(worker);
						// getBytes uses the platform default charset, which the parser must read
						// back the same way for accented text to survive.
						p.parse(new ByteArrayInputStream(htmlCorpo.getBytes()));
							 
						// Closing the document flushes the writer and finishes the file; the
						// viewer below must only be started after this.
						document.close();

				        try {
				            // The MIME type comes from the file URL's connection; any failure
				            // here, including no app able to handle the intent, is swallowed, so
				            // the toast below still shows.
				            String type = f.toURL().openConnection().getContentType();

				            Intent it = new Intent();
				            it.setAction(android.content.Intent.ACTION_VIEW);
				            it.setDataAndType(Uri.fromFile(f), type);
				            context.startActivity(it);

						} catch (Exception e) {

						}

						    
						Toast.makeText(context, "ABRINDO PEDIDO PDF", Toast.LENGTH_SHORT).show();
					}catch(IOException erro){
						Toast.makeText(context, "ERRO 1: " + erro.toString(), Toast.LENGTH_SHORT).show();
					}catch(DocumentException erro){
						Toast.makeText(context, "ERRO 2: " + erro.toString(), Toast.LENGTH_SHORT).show();
					}catch(Exception erro){
						Toast.makeText(context, "ERRO 3: " + erro.toString(), Toast.LENGTH_SHORT).show();
					}
					// Clears the filled body so the rendered HTML is not kept in memory after the
					// file is written.
					htmlCorpo = null;					
				}						
			});
				
		} catch (Exception erro) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "Erro: " + erro.toString(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Fills the company, order header, item and installment fields from two queries; every
	 * Exception is caught here and reported by a posted toast, so run() continues with whatever
	 * fields were set.
	 */
	public void getDados(){
		Boolean cab = false;
		try {
			// Pauses 200 ms before touching the database; an interrupt is only printed and does
			// not stop the load.
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		try{			
			handler.post(new Runnable() {
				public void run() {
				}
			});

			// Every row of filiais is read. A null company column is read as empty text.
			resultSet = Principal.bancoDados.listar("SELECT * FROM filiais");
			if(resultSet != null && resultSet.moveToFirst()){				
				// Name, address and phone are reassigned on each row, so with several rows the last
				// one's values are used.
				do{
					nomeEmpresa = PdfImagemTable.maiusculo(resultSet, "fantasia");
					enderecoEmpresa = PdfImagemTable.maiusculo(resultSet, "endereco");
					enderecoEmpresa += ", " + PdfImagemTable.maiusculo(resultSet, "cidade");
					enderecoEmpresa += ", " + PdfImagemTable.maiusculo(resultSet, "bairro");
					enderecoEmpresa += " - " + PdfImagemTable.maiusculo(resultSet, "estado");
					telefoneEmpresa = PdfImagemTable.maiusculo(resultSet, "telefone");
				}while(resultSet.moveToNext());
			}
			Principal.bancoDados.fechar();			
			// Single quotes are doubled so the key cannot break out of the SQL literal
			String chaveSql = this.chavePedido == null ? null : this.chavePedido.replace("'", "''");
			// The order's rows are joined to client, seller, payment method and product, so each
			// row is one product line sharing the same header columns; sr_recno sets the item
			// order in the PDF.
			resultSet = Principal.bancoDados.listar("SELECT P.*, P.chave_interna, strftime('%d/%m/%Y %H:%M:%S', P.data) as data, strftime('%d/%m/%Y', P.previsao_entrega) as entrega,  PROD.nome, C.chave_interna as chavecliente, C.nome as nomecliente, C.codigo as codcliente, C.endereco, C.cidade, C.estado, F.chave_interna as chavevendedor, F.nome as nomevendedor, F.codigo as codvendedor, FP.chave_interna as chavepagamento, FP.nome as nomepagamento, FP.codigo as codpagamento FROM orcament as P  LEFT JOIN clientes as C ON C.chave_interna = P.cliente_chave LEFT JOIN vendedor as F ON F.chave_interna = P.vendedor_chave LEFT JOIN formaved as FP ON FP.chave_interna = P.pagamento_chave LEFT JOIN produtos as PROD ON PROD.chave_interna = P.produto_chave WHERE P.chave_interna = '" + chaveSql + "' ORDER BY P.sr_recno ASC");						
			
			if(resultSet != null && resultSet.moveToFirst()){					
				do{
					// cab makes the header fields and installments come from the first row only,
					// while every row, including the first, adds an item line below.
					if(cab == false){
						if(resultSet.getString(resultSet.getColumnIndex("entrega")) != null){
							entrega = resultSet.getString(resultSet.getColumnIndex("entrega"));	
						}else{
							entrega = "";
						}
						chavePedido = resultSet.getString(resultSet.getColumnIndex("chave_interna"));
						dataPedido = resultSet.getString(resultSet.getColumnIndex("data"));
						if(resultSet.getString(resultSet.getColumnIndex("obs")) != null){
							observacao = resultSet.getString(resultSet.getColumnIndex("obs"));
						}else{
							observacao = "";
						}
						idCliente = resultSet.getString(resultSet.getColumnIndex("codcliente"));
						codCliente = resultSet.getString(resultSet.getColumnIndex("chavecliente"));
						nomeCliente = resultSet.getString(resultSet.getColumnIndex("nomecliente"));
						endCliente = resultSet.getString(resultSet.getColumnIndex("endereco"));
						cidCliente = resultSet.getString(resultSet.getColumnIndex("cidade"));
						// If the estado column is null, the text "null" is appended, because
						// string concatenation writes null that way.
						cidCliente = cidCliente + " - " + resultSet.getString(resultSet.getColumnIndex("estado"));			
						idVendedor = resultSet.getString(resultSet.getColumnIndex("codvendedor"));
						codVendedor = resultSet.getString(resultSet.getColumnIndex("chavevendedor"));
						nomeVendedor = resultSet.getString(resultSet.getColumnIndex("nomevendedor"));
						idPagamento = resultSet.getString(resultSet.getColumnIndex("formavend"));
						codPagamento = resultSet.getString(resultSet.getColumnIndex("chavepagamento"));
						nomePagamento = resultSet.getString(resultSet.getColumnIndex("nomepagamento"));
						receber = resultSet.getString(resultSet.getColumnIndex("receber"));						
						subtotal = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("subtotal")), Moeda.DINHEIRO_REAL);
						desconto = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("desconto")), Moeda.DINHEIRO_REAL);
						acrescimo = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("despesas")), Moeda.DINHEIRO_REAL);
						total = Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("total")), Moeda.DINHEIRO_REAL);										
	
						// Reads up to 24 numbered installment column pairs and stops at the first
						// null date, so a gap ends the list, e.g. dates in slots 1 and 2 but none
						// in 3 gives two rows.
						for(int i = 1; i <= 24; i ++){
							String cData = "dtparc" + Relogio.formato.format(i);
							String cValor = "vlparc" + Relogio.formato.format(i);
							if(resultSet.getString(resultSet.getColumnIndex(cData)) != null){
								// The stored date is split on hyphens and its three parts are
								// written in reverse order, so year-month-day text becomes
								// day/month/year.
								String[] dts = resultSet.getString(resultSet.getColumnIndex(cData)).split("-");
								parcelas += itensParcelas.replace("#parcela#", "" + i).replace("#vencimento#", dts[2]+"/"+dts[1]+"/"+dts[0]).replace("#valor#", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex(cValor)), Moeda.DINHEIRO_REAL));
							}else{
								break;
							}
						}
						cab = true;
					}					
					// Each product adds one filled copy of htmlItens; the line total is
					// FuncoesMatematica.calcularDesconto on price and item discount, multiplied by
					// quantity, and a null product name throws on toUpperCase, which stops the
					// loop through the catch.
					itens += htmlItens.replace("#produto#", resultSet.getString(resultSet.getColumnIndex("nome")).toUpperCase()).replace("#preco#", Moeda.mascaraDinheiro(resultSet.getDouble(resultSet.getColumnIndex("preco")), Moeda.DINHEIRO_REAL)).replace("#desc#", FuncoesMatematica.formatarValor(resultSet.getString(resultSet.getColumnIndex("descprod")))).replace("#quant#", FuncoesMatematica.formatarValor(resultSet.getString(resultSet.getColumnIndex("qtde")))).replace("#total#", Moeda.mascaraDinheiro(FuncoesMatematica.calcularDesconto(resultSet.getDouble(resultSet.getColumnIndex("preco")), resultSet.getDouble(resultSet.getColumnIndex("descprod"))) * resultSet.getDouble(resultSet.getColumnIndex("qtde")), Moeda.DINHEIRO_REAL));
					
					
				}while(resultSet.moveToNext());				
			}
			Principal.bancoDados.fechar();			
			resultSet.close();
		}catch (final Exception erro) {
			if(resultSet != null){
				resultSet.close();
			}
			this.handler.post(new Runnable(){
				public void run() {
					Principal.alertaProcessando.hide();
					Toast.makeText(context, erro.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Looks up a raw resource by name and returns its lines joined with no separators, so the
	 * templates must not depend on line breaks; on any failure it shows a toast and returns null.
	 */
	public String lerModelo(String modelo){
		try{
			String s;
			// getIdentifier returns 0 for an unknown name, and openRawResource then throws, which
			// leads to the null return.
			InputStream ins =  context.getResources().openRawResource(context.getResources().getIdentifier("raw/" + modelo , "raw", context.getPackageName()));
			InputStreamReader inputreader = new InputStreamReader(ins);
		    BufferedReader buffreader = new BufferedReader(inputreader);
		    String line;
		    s = "";
		    while (true) {
		    	 line = buffreader.readLine();
		         if ( line==null ) break;
		         s += line;
		     }
		    buffreader.close();
		    return s;
		}catch(Exception erro){
			Toast.makeText(context, erro.toString(), Toast.LENGTH_SHORT).show();
			return null;
		}
	}
	
	/**
	 * This Image Provider will process data images based on the "base64" encoding standard.
	 * Example: <img src="data:image/jpeg;base64, [base64 encoded image data]" />
	 */
	class Base64ImageProvider extends AbstractImageProvider{
	    @Override
	    public String getImageRootPath() {
	    	// No root path is returned, so relative image sources are handed to Image.getInstance
	    	// as written.
	    	return null;
	    }

	    /**
	     * Returns a Base64 decoded com.itextpdf.text.Image <br />
	     * Currently, only images encoded to Base64 using the "base64" encoding standard will be decoded.
	     */
	    public Image retrieve(String src) {
	        // pos marks the comma after "base64"; the data after it, starting 7 characters later,
	        // is the encoded image.
	        int pos = src.indexOf("base64,");
	        Image image = null;

	        try {
	            // Only sources starting with "data" that contain the marker are decoded; any other
	            // source is loaded by Image.getInstance as a path or URL.
	            if (src.startsWith("data") && pos > 0) {
	                byte[] img = Base64.decode(src.substring(pos + 7));
	                image = Image.getInstance(img);

	            } else {
	                image = Image.getInstance(src);
	            }
	        }
	        catch (BadElementException ex) {
	            image = null;
	            //Could not understand image data
	        }
	        catch (IOException ex) {
	            image = null;
	            //Unable to read the input from the image src stream.
	        }
	        
	        // A null return means the image could not be built from the source.
	        return(image);
	    }
	}
}
