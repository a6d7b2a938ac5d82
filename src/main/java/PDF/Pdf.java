/*
 * Renders a stored order as a PDF and opens it in a viewer. run loads four raw HTML templates and
 * calls getDados, which queries the branch and the order rows into the string fields. It then
 * posts the rendering to handler, which fills the placeholders, writes pedido.pdf through iText's
 * XMLWorker with a Code128 barcode of the order key, and fires an ACTION_VIEW intent. chavePedido
 * must be set before run, because getDados selects by it.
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

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontProvider;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.Barcode128;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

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
import java.nio.charset.Charset;

import utilitarios.FuncoesMatematica;
import utilitarios.Moeda;
import utilitarios.Relogio;

public class Pdf implements Runnable {
	/**
	 * Bound to the Looper of the thread that constructs the Pdf, so every post runs there.
	 * Constructing a Pdf on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();
	public BufferedWriter wr;
	public BufferedReader in;
	public Socket socket;
	public Object obj;
	public Method metodo;
	public Class[] parameterTypes;
	public String pagina="",data="";
	public String session=null;
	public String nomeFuncao = null;
	/**
	 * A single cursor shared by both queries in getDados. Each listar call replaces it.
	 */
	public Cursor resultSet=null;
	public Context context;
	public FontProvider fontProvider;
	
	 /**
	  * Filled by getDados and read by the posted runnable. itens and parcelas are only appended
	  * to, so a second run on the same instance adds onto the first run's rows.
	  */
	 public String chavePedido	="",
	 dataPedido     	="",
	 codCliente     	="",
	 nomeCliente    	="",
	 idCliente      	="",
	 entrega        	= "",
	 endCliente     	= "",
	 cidCliente     	= "",
	 ufCliente      	= "",
	 cepCliente     	= "",
	 codVendedor    	= "",
	 nomeVendedor   	= "",
	 idVendedor     	= "",
	 codPagamento   	= "",
	 nomePagamento  	= "",
	 idPagamento    	= "",
	 receber        	= "",
	 subtotal       	= "",
	 desconto       	= "",
	 acrescimo      	= "",
	 total          	= "",
	 parcela        	= "",
	 parcelaData    	= "",
	 parcelaValor   	= "",
	 parcelaChave   	= "",
	 htmlCorpo 			= "",
	 htmlItens 			= "",
	 itens	 			= "",
	 htmlParcelas 		= "", 
	 itensParcelas 		= "", 
	 parcelas 			= "",
	 nomeEmpresa		= "",
	 enderecoEmpresa    = "",
	 telefoneEmpresa	= "",
	 observacao         = "";
	 
					
	//CONSTRUTOR
	public Pdf(Context contexto){
		this.context = contexto;
	}
		
	public void run() {				
		
		this.data   = "junior";
		
		// Each template comes back as one string with its line breaks dropped, or null on failure.
		// A null htmlCorpo makes the first replace throw, which shows ERRO 3. A null htmlItens
		// fails inside getDados instead.
		this.htmlCorpo  =  lerModelo("modelo_pedido");
		this.htmlItens  =  lerModelo("itens_pedido");
		
		this.htmlParcelas  = lerModelo("cab_parcela");
		this.itensParcelas = lerModelo("itens_parcelas");
		
				
	    // getDados catches its own exceptions, so rendering is still posted after a failed query,
	    // using whatever fields were filled by then.
	    try {
	     //Capturando os dados da filial e do pedido
	      this.getDados();

          //Montando o PDF na thread da interface
	      handler.post(new Runnable(){
	    	     // Runs on the handler's thread, which is where the Toasts and startActivity are
	    	     // issued.
	    	     public void run() {
	    	      	try{
	    	      		
	    	      	    // replace swaps every occurrence. A null value, such as the client name
	    	      	    // when the left join finds no client, makes replace throw and ends in the
	    	      	    // ERRO 3 toast.
	    	      	    htmlCorpo = htmlCorpo.replace("#cliente#",nomeCliente);
	    	      	    htmlCorpo = htmlCorpo.replace("#vendedor#",nomeVendedor);
	    	      	    
	    	      	    htmlCorpo = htmlCorpo.replace("#chave#",chavePedido);
	    	      	    htmlCorpo = htmlCorpo.replace("#vendedor#",nomeVendedor);
	    	      	    htmlCorpo = htmlCorpo.replace("#data#",dataPedido);
	    	      	    htmlCorpo = htmlCorpo.replace("#entrega#",entrega);
	    	      	    htmlCorpo = htmlCorpo.replace("#pagamento#",nomePagamento);
	    	      	    htmlCorpo = htmlCorpo.replace("#obs_pedido#",observacao);
	    	      	    htmlCorpo = htmlCorpo.replace("#nome_empresa#",nomeEmpresa);
	    	      	    htmlCorpo = htmlCorpo.replace("#endereco_empresa#",enderecoEmpresa);
	    	      	    htmlCorpo = htmlCorpo.replace("#telefone_empresa#",telefoneEmpresa);
	    	      	    
					    htmlCorpo = htmlCorpo.replace("#endereco#",endCliente);
					    htmlCorpo = htmlCorpo.replace("#cidade#",cidCliente);
					    htmlCorpo = htmlCorpo.replace("#cep#",cepCliente);					    
					    
					    htmlCorpo = htmlCorpo.replace("#itens#",itens);
					    					    				    
					    // With no instalment rows, the instalment header is dropped as well, so
					    // both placeholders become empty.
					    if(!parcelas.equals("")){
					       htmlCorpo = htmlCorpo.replace("#cab_parcelas#",htmlParcelas);
					       htmlCorpo = htmlCorpo.replace("#itens_parcelas#",parcelas);
					    }
					    else{
			    	       htmlCorpo = htmlCorpo.replace("#cab_parcelas#","");
			    	       htmlCorpo = htmlCorpo.replace("#itens_parcelas#","");
					    } 

					    htmlCorpo = htmlCorpo.replace("#subtotalgeral#",subtotal);
	    	      	    htmlCorpo = htmlCorpo.replace("#descontogeral#",desconto);
	    	      	    htmlCorpo = htmlCorpo.replace("#despesageral#",acrescimo);	    	      	    
	    	      	    htmlCorpo = htmlCorpo.replace("#totalgeral#",total);
	    	      	    
	    				//GERA O PDF	
	    	      	    File arquivoPdf = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/pedido.pdf" );

	    	      	    
		    	      	// Parent folders are created first. The stream below opens the same path
		    	      	// and overwrites any earlier pedido.pdf.
		    	      	arquivoPdf.getParentFile().mkdirs();
		    	      	arquivoPdf.createNewFile();			    	      	    
		    	      	FileOutputStream outputStream =  new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/br.com.quarerex.app/pedido.pdf");
	
		    	      	Document document = new Document();		    	      
		    	      	
		    	        // The writer is bound before document.open, and XMLWorker draws the parsed
		    	        // HTML through it.
		    	        PdfWriter writer = PdfWriter.getInstance(document,outputStream);
			
		    	      	document.open();
		    	      	
		    	      		
			    	    //Converte a String para um InputStream
	    	      		// Encoded and parsed as UTF-8 so accented text survives. The filled
	    	      		// template must be well-formed XHTML for parseXHtml.
	    	      		InputStream is = new ByteArrayInputStream(htmlCorpo.getBytes("UTF-8"));
				 
			    	    XMLWorkerHelper.getInstance().parseXHtml(writer, document, is, null, Charset.forName("UTF-8"));
			    	    
			    	    // Two blank paragraphs separate the parsed body from the barcode.
			    	    document.add(new Paragraph(" "));
			    	    document.add(new Paragraph(" "));
			    	    //BARCODE		    	    
		    	      	PdfContentByte cb = writer.getDirectContent();		
						
		    	        Barcode128 code128   = new Barcode128();
 			            // getDados replaces chavePedido with the key from the first order row when
 			            // one is found. The barcode is built from the direct content and then
 			            // scaled to 125 percent of its size.
 			            code128.setCode(Pdf.this.chavePedido);
 			            code128.setCodeType(Barcode128.CODE128); 
 			            
 			           Image imagemCodigoBarras = code128.createImageWithBarcode(cb, null, null);	
 			           
 			            imagemCodigoBarras.scalePercent(125f);
 			            
 			            // A Chunk offset of 0,0 places the image inline after the blank lines.
 			            document.add(new Phrase(new Chunk(imagemCodigoBarras,0,0)));
 			            
 			            // fecha                
			        	document.close();
			        	// The PDF is closed and finished before the viewer is launched.
			        	writer.close();			        	
				        is.close();
				        
				        
				        try{
				        	
							// The MIME type is guessed from the file URL's connection. Any failure
							// building or starting the view intent is ignored, and the toast still
							// shows.
							String mimetype =  arquivoPdf.toURL().openConnection().getContentType();
				        	Intent it = new Intent();
				        	
				        	it.setAction(android.content.Intent.ACTION_VIEW);
				        	it.setDataAndType(Uri.fromFile(arquivoPdf), mimetype);
				        	
				        	context.startActivity(it);
				        	
				        }
				        catch(Exception e){}			        
				        Toast.makeText(context, "ABRINDO PEDIDO PDF" ,Toast.LENGTH_SHORT).show();   	
					}
	    	      	catch(IOException erro){    	    
	    				// The ERRO number shows which catch fired: 1 for I/O errors, 2 for iText
	    				// document errors, 3 for anything else.
	    				Toast.makeText(context, "ERRO 1: "+erro.toString() ,Toast.LENGTH_SHORT).show();   	
	    	      	}
	    	      	
	    	      	catch(DocumentException erro){    	      				
	    				Toast.makeText(context, "ERRO 2: "+erro.toString() ,Toast.LENGTH_SHORT).show();   		    				
	    			}
	    	      	
	    	      	catch(Exception erro){    	    	    	      		
	    				Toast.makeText(context, "ERRO 3: "+erro.toString() ,Toast.LENGTH_SHORT).show();    	    	    	      		
	    	    	}	    	      	
	    	             	   
	    	      	//limpando a string
	    	      	htmlCorpo = null;    	      	
	    	      } 
	      });
	    } 
	  
		catch(Exception erro){
	    	  // The error toast goes through handler so that it shows on the handler's thread.
	    	  handler.post(new Runnable(){
		    			public void run(){			
		    				Toast.makeText(context, "Erro: "+erro.toString() ,Toast.LENGTH_SHORT).show();
		    	      	}
		    	   });
	           }	         
	    }            
		
	
	/**
	 * Runs two queries on the calling thread. The first reads the filiais rows for the company
	 * header. The second reads every orcament row with this order key, joined to client, seller,
	 * payment form and product. Header fields come from the first row only, and every row appends
	 * one filled item template to itens.
	 */
	public void getDados(){
		try {
			// Waits 200 ms first. An interrupt only prints the trace, and the queries still run.
			Thread.sleep(200);
		} 
		catch (InterruptedException e1) {
			e1.printStackTrace();
		}
							
		try{
			
			handler.post(new Runnable(){
	    	     public void run() {	    	     
	    	    }
			});			
			//CAPTURAR DADOS DA FILIAL-----------------------------------------------------------------------------------------										
		  	   this.resultSet = Principal.bancoDados.listar("SELECT * FROM filiais");

		       if (this.resultSet!=null){
	               if (this.resultSet.moveToFirst()){
	            	   do {	            		
	            		   	   // Each filiais row overwrites the name, address and phone, so the
	            		   	   // last row wins. A null column is read as empty text.
	            		   	   this.nomeEmpresa     = PdfImagemTable.maiusculo(this.resultSet, "fantasia");
		            		   this.enderecoEmpresa = PdfImagemTable.maiusculo(this.resultSet, "endereco");
		            		   // The address is built as endereco, cidade, bairro - estado. For
		            		   // example, the parts A, B, C, D give "A, B, C - D".
		            		   this.enderecoEmpresa = this.enderecoEmpresa +", "+PdfImagemTable.maiusculo(this.resultSet, "cidade");		            		   
		            		   this.enderecoEmpresa = this.enderecoEmpresa +", "+PdfImagemTable.maiusculo(this.resultSet, "bairro");
		            		   this.enderecoEmpresa = this.enderecoEmpresa +" - "+PdfImagemTable.maiusculo(this.resultSet, "estado");		            		
		            		   		            		   		            		
		            		   this.telefoneEmpresa = PdfImagemTable.maiusculo(this.resultSet, "telefone");		            		  
	            	   }while (this.resultSet.moveToNext());
	               }
	      	   }	        	    
		       Principal.bancoDados.fechar();
		        
		   //DADOS DO PEDIDO--------------------------------------------------------------------------------------------------
		   		
	       this.resultSet = Principal.bancoDados.listar("SELECT P.*, P.chave_interna, strftime('%d/%m/%Y %H:%M:%S', P.data) as data, strftime('%d/%m/%Y', P.previsao_entrega) as entrega, " +
	           																				 "PROD.nome, "+
	           																				 "C.chave_interna as chavecliente, C.nome as nomecliente, C.codigo as codcliente, C.endereco, C.cidade, C.estado, "+
							      														 "F.chave_interna as chavevendedor, F.nome as nomevendedor, F.codigo as codvendedor, "+
								      													 "FP.chave_interna as chavepagamento, FP.nome as nomepagamento, FP.codigo as codpagamento "+
							      														 "FROM orcament as P "+
							      														 "LEFT JOIN clientes as C ON C.chave_interna = P.cliente_chave "+
							      														 "LEFT JOIN vendedor as F ON F.chave_interna = P.vendedor_chave "+
							      														 "LEFT JOIN formaved as FP ON FP.chave_interna = P.pagamento_chave "+
	           																			 "LEFT JOIN produtos as PROD ON PROD.chave_interna = P.produto_chave "+
							      														 "WHERE P.chave_interna = '"+String.valueOf(this.chavePedido).replace("'", "''")+"' "+
							      														 "ORDER BY P.sr_recno ASC");
	         		      		
	       // The query doubles single quotes in the key, so O'K is matched as 'O''K'. The left
	       // joins keep rows whose client, seller, payment form or product is missing, with those
	       // columns null. cab flips after the first row, so the header is read once.
	       boolean cab = false;
	       if (this.resultSet!=null){
	       	   if (this.resultSet.moveToFirst()) {   		            	  	   
	       		   do {
	       			 if(!cab){
	       				 	 
	       				 // Only the delivery date and obs fall back to empty text when null. The
	       				 // other header columns are kept as returned, which may be null.
	       				 if (this.resultSet.getString(this.resultSet.getColumnIndex("entrega")) != null )
	       				     this.entrega = this.resultSet.getString(this.resultSet.getColumnIndex("entrega"));
	       				 else
	       					 this.entrega = "";
	       		
		       			 this.chavePedido     = this.resultSet.getString(this.resultSet.getColumnIndex("chave_interna"));
		       			 this.dataPedido      = this.resultSet.getString(this.resultSet.getColumnIndex("data"));
		       			 
		       			 if (this.resultSet.getString(this.resultSet.getColumnIndex("obs")) != null )
		       				 this.observacao = this.resultSet.getString(this.resultSet.getColumnIndex("obs"));
		       			 else
		       				 observacao = "";
		       			
		       			 this.idCliente   = this.resultSet.getString(this.resultSet.getColumnIndex("codcliente"));
		       			 this.codCliente  = this.resultSet.getString(this.resultSet.getColumnIndex("chavecliente"));
		       			 this.nomeCliente = this.resultSet.getString(this.resultSet.getColumnIndex("nomecliente"));
		       			 this.endCliente  = this.resultSet.getString(this.resultSet.getColumnIndex("endereco"));
		       			 this.cidCliente  = this.resultSet.getString(this.resultSet.getColumnIndex("cidade"));
		       			 // Concatenation writes a null cidade or estado as the text null. For
		       			 // example, cidade X with no estado gives "X - null".
		       			 this.cidCliente  = this.cidCliente + " - "+this.resultSet.getString(this.resultSet.getColumnIndex("estado"));
		       			
		       			 this.idVendedor   = this.resultSet.getString(this.resultSet.getColumnIndex("codvendedor"));
		      			 this.codVendedor  = this.resultSet.getString(this.resultSet.getColumnIndex("chavevendedor"));
		      			 this.nomeVendedor = this.resultSet.getString(this.resultSet.getColumnIndex("nomevendedor"));
		       			
		       			 // Unlike the client and seller ids, this one comes from the order's own
		       			 // formavend column, not from the join.
		       			 this.idPagamento   = this.resultSet.getString(this.resultSet.getColumnIndex("formavend"));
		       			 this.codPagamento  = this.resultSet.getString(this.resultSet.getColumnIndex("chavepagamento"));
		       			 this.nomePagamento = this.resultSet.getString(this.resultSet.getColumnIndex("nomepagamento"));		       			
		       			
		       			 //o que recebe e totais
		       			 this.receber      = this.resultSet.getString(this.resultSet.getColumnIndex("receber"));
		      			 this.subtotal     = Moeda.mascaraDinheiro(this.resultSet.getDouble(this.resultSet.getColumnIndex("subtotal")), Moeda.DINHEIRO_REAL);
		       			 this.desconto     = Moeda.mascaraDinheiro(this.resultSet.getDouble(this.resultSet.getColumnIndex("desconto")), Moeda.DINHEIRO_REAL);
		       			 this.acrescimo    = Moeda.mascaraDinheiro(this.resultSet.getDouble(this.resultSet.getColumnIndex("despesas")), Moeda.DINHEIRO_REAL);
		       			 this.total        = Moeda.mascaraDinheiro(this.resultSet.getDouble(this.resultSet.getColumnIndex("total"    )), Moeda.DINHEIRO_REAL);
		       			
		       			 //parcelas---------------------------------------------------------------------------
		       			 String cData = "";
		       			 String cValor = "";
				      	  
		       			 // Reads up to 24 instalments from the dtparc and vlparc columns, using an
		       			 // index formatted by Relogio.formato, and stops at the first null date.
		       			 // Each date is split on '-' and reversed, so yyyy-mm-dd becomes
		       			 // dd/mm/yyyy. A date with fewer than three parts throws and ends getDados
		       			 // in its catch.
		       			 for(int i=1; i<=24 ;i++){
		       				 cData  = "dtparc"+Relogio.formato.format(i);
				      		 cValor = "vlparc"+Relogio.formato.format(i);
				      		 				      		 		
				      		 if(this.resultSet.getString(this.resultSet.getColumnIndex(cData)) != null){				      			
				      			String dts[] = this.resultSet.getString(this.resultSet.getColumnIndex(cData)).split("-");				      			
				      			
				      			this.parcelas =  this.parcelas + this.itensParcelas.replace("#parcela#", ""+i)
				      																		   .replace("#vencimento#",dts[2]+"/"+dts[1]+"/"+dts[0])
				      																		   .replace("#valor#",Moeda.mascaraDinheiro(this.resultSet.getDouble(this.resultSet.getColumnIndex(cValor)), Moeda.DINHEIRO_REAL));				      			
				      		}
				      		else
				      			break;
		       			 }				      			 				      	  
			      		 cab = true;
		       		}//FIM CAPTURA DADOS DA TABELA ORCAMENT
		      	  		   
		      		//captura itens pv------------------------------------------------------------------------------------------------------						      	  		      	  									   
		       		this.itens = this.itens +   this.htmlItens.replace("#produto#"  ,this.resultSet.getString(this.resultSet.getColumnIndex("nome")).toUpperCase())
					    			 								  .replace("#preco#"    ,Moeda.mascaraDinheiro(this.resultSet.getDouble(this.resultSet.getColumnIndex("preco"))   , Moeda.DINHEIRO_REAL))
					    			 								  .replace("#desc#"     ,FuncoesMatematica.formatarValor(this.resultSet.getString(this.resultSet.getColumnIndex("descprod"))))
					    			 								  .replace("#quant#"    ,FuncoesMatematica.formatarValor(this.resultSet.getString(this.resultSet.getColumnIndex("qtde"))))
					    			 								  .replace("#total#"    ,Moeda.mascaraDinheiro(FuncoesMatematica.calcularDesconto(this.resultSet.getDouble(this.resultSet.getColumnIndex("preco")), this.resultSet.getDouble(this.resultSet.getColumnIndex("descprod"))) * this.resultSet.getDouble(this.resultSet.getColumnIndex("qtde")), Moeda.DINHEIRO_REAL));						      		
						    
		      			 
		       		}while (this.resultSet.moveToNext());		       			       			       			       		
		       }
		   }
	       Principal.bancoDados.fechar();		
		   // If listar returned null, this close throws and the catch below handles it.
		   this.resultSet.close();
		     		      		      		      		      		   	       		      		    		      
   	      }//fim try
   	      catch(Exception erro){    	    	    	      		
			// On any failure the cursor is closed if present. The processing alert on Principal is
			// then hidden and the error is shown as a long toast on the handler's thread.
			if(this.resultSet != null)
				this.resultSet.close();
			handler.post(new Runnable(){
				public void run(){
					Principal.alertaProcessando.hide();
				   	Toast.makeText(context, erro.toString() ,Toast.LENGTH_LONG).show();
				}
			});
		}	
	}

	/**
	 * Looks up a raw resource by name in this app's package and concatenates its lines without
	 * separators. An unknown name gives identifier 0, so openRawResource throws. Any failure shows
	 * a toast and returns null.
	 */
	public String lerModelo(String modelo){
		try{
			InputStream ins = context.getResources().openRawResource(context.getResources().getIdentifier("raw/"+modelo,"raw", context.getPackageName()));
					
			InputStreamReader inputreader = new InputStreamReader(ins);
		 	BufferedReader buffreader = new BufferedReader(inputreader);
		    	       
		 	String line, saida="";
		 	while (( line = buffreader.readLine()) != null) 
		 	saida = saida + line;		    	       
		 	
		 	buffreader.close();
		 	return saida;		             
		}
		catch(Exception erro){
			Toast.makeText(context, erro.toString(), Toast.LENGTH_SHORT).show();
		}
		return null;
	}
	
}
