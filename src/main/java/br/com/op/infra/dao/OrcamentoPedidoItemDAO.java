/*
 * Stores and reads the rows of ORCAMENTO_PEDIDO_ITEM through JDBC, with one method per operation.
 * Each method opens a connection from ConexaoBanco, prepares one statement, binds values, runs it,
 * and closes the connection and statement in its finally block, keeping both in the shared
 * instance fields. Writes store the item's related order, company and product by their codes,
 * while reads rebuild those objects through their own DAOs. Failures are not thrown:
 * ErrorController shows them in a window, and the method returns false, null, a list holding the
 * rows read so far, or 0.
 */
package br.com.op.infra.dao;

import br.com.biblioteca.BibliotecaDatas;
import br.com.op.infra.beans.OrcamentoPedidoItem;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.dao.EmpresaDAO;
import br.com.systech.classes.dao.ProdutoDAO;
import br.com.systech.classes.dao.ProdutoEstoqueDAO;
import br.com.systech.classes.error.ErrorController;
import br.com.systech.classes.interfaces.DAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OrcamentoPedidoItemDAO implements DAO<OrcamentoPedidoItem>{

    /**
     * Each method replaces this connection with a new one from ConexaoBanco and closes it in
     * finally, so calls on one instance have to run one at a time.
     */
    private Connection conexao;
    /**
     * Each method reassigns this statement and closes it in finally, like conexao, so it only ever
     * holds the statement of the latest call.
     */
    private PreparedStatement statment;
    static Logger logger = LogManager.getLogger(OrcamentoPedidoItemDAO.class);

    /**
     * Inserts one item and returns true once executeUpdate runs; a ClassNotFoundException or
     * SQLException is shown to the user and turned into false. CODIGO is not in the column list,
     * so the item's own code is not written and the table supplies the key.
     */
    @Override
    public boolean inserir(OrcamentoPedidoItem orcamentopedidoitem) {

        try {

            this.conexao = ConexaoBanco.conexao();
            final String sql = "INSERT INTO ORCAMENTO_PEDIDO_ITEM (CODIGO_ORCAMENTO_PEDIDO, CODIGO_EMPRESA, CODIGO_PRODUTO, ITEM, QUANTIDADE, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, VLR_TOTAL, STATUS, DATA) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

            this.statment = this.conexao.prepareStatement(sql);

            // The order, company and product are stored by their getCodigo values, so all three
            // references must be set on the item before the call.
            this.statment.setInt(1, orcamentopedidoitem.getCodigo_orcamento_pedido().getCodigo());
            this.statment.setInt(2, orcamentopedidoitem.getCodigo_empresa().getCodigo());
            this.statment.setInt(3, orcamentopedidoitem.getCodigo_produto().getCodigo());
            this.statment.setInt(4, orcamentopedidoitem.getItem());
            this.statment.setBigDecimal(5, orcamentopedidoitem.getQuantidade());
            this.statment.setBigDecimal(6, orcamentopedidoitem.getVlr_custo());
            this.statment.setBigDecimal(7, orcamentopedidoitem.getVlr_unitario());
            this.statment.setBigDecimal(8, orcamentopedidoitem.getVlr_produto());
            this.statment.setBigDecimal(9, orcamentopedidoitem.getVlr_desconto());
            this.statment.setBigDecimal(10, orcamentopedidoitem.getVlr_total());
            // The boolean status is stored as one character, S for true and N for false, and the
            // readers turn it back by comparing with S.
            this.statment.setString(11, orcamentopedidoitem.isStatus() ? "S" : "N");
            // DATA is written as text in the 19-character pattern yyyy-MM-dd HH:mm:ss, the same
            // width the readers cut the stored value back to.
            this.statment.setString(12, BibliotecaDatas.format(orcamentopedidoitem.getData(), "yyyy-MM-dd HH:mm:ss"));

            this.statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {
            // The driver message is appended to the standard insert error text so the window shows
            // the cause, and the method then falls through to return false.
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(), Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {

            // This block runs on success and on failure; the return true above takes effect only
            // after it finishes, and a close failure is shown as a connection error without
            // changing the result.
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }

        return false;
    }
    
    //INSERIR EM LOTE
    public boolean inserirMultiplos(List<OrcamentoPedidoItem> orcamentoPedidoItems) {
        // Inserts a whole list inside one transaction. Every item is added to a single JDBC batch,
        // which executeBatch sends and commit confirms together; after a failure the rollback
        // discards what the batch wrote.
        try {
            this.conexao = ConexaoBanco.conexao();
            final String sql = "INSERT INTO ORCAMENTO_PEDIDO_ITEM (CODIGO_ORCAMENTO_PEDIDO, CODIGO_EMPRESA, CODIGO_PRODUTO, ITEM, QUANTIDADE, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, VLR_TOTAL, STATUS, DATA) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            // The same prepared statement is reused for every item, and only the bound values
            // change between addBatch calls.
            this.statment = this.conexao.prepareStatement(sql);

            // Desabilitar o autocommit
            this.conexao.setAutoCommit(false);

            // The index restarts at 1 for each item because bound parameter values stay set
            // between addBatch calls; each item overwrites all twelve before it is queued. An
            // empty list queues nothing.
            for (OrcamentoPedidoItem item : orcamentoPedidoItems) {
                int index = 1;
                this.statment.setInt(index++, item.getCodigo_orcamento_pedido().getCodigo());
                this.statment.setInt(index++, item.getCodigo_empresa().getCodigo());
                this.statment.setInt(index++, item.getCodigo_produto().getCodigo());
                this.statment.setInt(index++, item.getItem());
                this.statment.setBigDecimal(index++, item.getQuantidade());
                this.statment.setBigDecimal(index++, item.getVlr_custo());
                this.statment.setBigDecimal(index++, item.getVlr_unitario());
                this.statment.setBigDecimal(index++, item.getVlr_produto());
                this.statment.setBigDecimal(index++, item.getVlr_desconto());
                this.statment.setBigDecimal(index++, item.getVlr_total());
                this.statment.setString(index++, item.isStatus() ? "S" : "N");
                this.statment.setString(index++, BibliotecaDatas.format(item.getData(), "yyyy-MM-dd HH:mm:ss"));

                this.statment.addBatch();  // Adiciona a instrução ao lote
            }

            // Executa o lote de inserções
            int[] rowsAffected = this.statment.executeBatch();

            // Commit explícito
            this.conexao.commit();

            // Log de sucesso
            System.out.println("Registros inseridos: " + rowsAffected.length);
            // executeBatch returns one count per queued statement, so the number printed above is
            // the list size, for example 3 for three items, not a sum of affected rows.
            return true;

        } catch (ClassNotFoundException | SQLException ex) {
            // Rollback em caso de erro
            if (this.conexao != null) {
                try {
                    // Autocommit was turned off, so this rollback undoes any rows the batch wrote
                    // before the failure; if the rollback itself fails, only a stack trace is
                    // printed and the error window below still opens.
                    this.conexao.rollback();
                } catch (SQLException rollbackException) {
                    rollbackException.printStackTrace();
                }
            }
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(), Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            // The connection is closed with autocommit still off, since every path above has
            // already committed or rolled back explicitly.
            try {
                if (this.conexao != null) this.conexao.close();
                if (this.statment != null) this.statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }

        return false;
    }



    /**
     * Overwrites all twelve data columns of the row whose CODIGO equals the item's code. It
     * returns true whenever the statement runs, even if no row matches, because the update count
     * is not checked.
     */
    @Override
    public boolean alterar(OrcamentoPedidoItem orcamentopedidoitem) {
        try {
            this.conexao = ConexaoBanco.conexao();
            final String sql = "UPDATE ORCAMENTO_PEDIDO_ITEM SET CODIGO_ORCAMENTO_PEDIDO = ?, CODIGO_EMPRESA = ?, CODIGO_PRODUTO = ?, ITEM = ?, QUANTIDADE = ?, VLR_CUSTO = ?, VLR_UNITARIO = ?, VLR_PRODUTO = ?, VLR_DESCONTO = ?, VLR_TOTAL = ?, STATUS = ?, DATA = ? WHERE (CODIGO = ?);";

            this.statment = this.conexao.prepareStatement(sql);

            this.statment.setInt(1, orcamentopedidoitem.getCodigo_orcamento_pedido().getCodigo());
            this.statment.setInt(2, orcamentopedidoitem.getCodigo_empresa().getCodigo());
            this.statment.setInt(3, orcamentopedidoitem.getCodigo_produto().getCodigo());
            this.statment.setInt(4, orcamentopedidoitem.getItem());
            this.statment.setBigDecimal(5, orcamentopedidoitem.getQuantidade());
            this.statment.setBigDecimal(6, orcamentopedidoitem.getVlr_custo());
            this.statment.setBigDecimal(7, orcamentopedidoitem.getVlr_unitario());
            this.statment.setBigDecimal(8, orcamentopedidoitem.getVlr_produto());
            this.statment.setBigDecimal(9, orcamentopedidoitem.getVlr_desconto());
            this.statment.setBigDecimal(10, orcamentopedidoitem.getVlr_total());
            this.statment.setString(11, orcamentopedidoitem.isStatus() ? "S" : "N");
            this.statment.setString(12, BibliotecaDatas.format(orcamentopedidoitem.getData(), "yyyy-MM-dd HH:mm:ss"));
            // Parameter 13 is the WHERE key, so this update never changes the item's own code.
            this.statment.setInt(13, orcamentopedidoitem.getCodigo());

            this.statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(), Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }

        return false;
    }

    /**
     * Deletes the row whose CODIGO equals the given code, bound as a string. It returns true
     * whenever the statement runs, including when nothing matched.
     */
    public boolean excluir(String codigo) {

        try {

            this.conexao = ConexaoBanco.conexao();
            final String sql = "DELETE FROM ORCAMENTO_PEDIDO_ITEM WHERE codigo = ?;";

            this.statment = this.conexao.prepareStatement(sql);

            this.statment.setString(1, codigo);

            this.statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {
            // Every failure here, whatever its cause, is titled as a record that is already
            // linked, and the raw driver message is the body.
            ErrorController.getViewError(ex,"O registro já esta vinculado!" , ex.getMessage(), null).setVisible(true);

        } finally {

            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, "Erro na conexao", ex.getMessage(), null).setVisible(true);

            }
        }

        return false;

    }

    /**
     * Loads one item by code and returns null when no row matches or an error occurs. The order,
     * company and product are rebuilt as full objects by calling get on their DAOs with the stored
     * codes, so each item found leads to three further lookups.
     */
    @Override
    public OrcamentoPedidoItem get(String codigo) {
        try {

            // The object is created before the query and is simply dropped when no row is found.
            OrcamentoPedidoItem orcamentopedidoitem = new OrcamentoPedidoItem();

            this.conexao = ConexaoBanco.conexao();
                        String sql = "SELECT * FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO = ?";

            this.statment = this.conexao.prepareStatement(sql);

            this.statment.setString(1, codigo);

            ResultSet rs = this.statment.executeQuery();

            // Only the first matching row is mapped.
            if (rs.next()) {

             
             EmpresaDAO empresaDAO = new EmpresaDAO();
             OrcamentoPedidoDAO orcamentoPedidoDAO = new OrcamentoPedidoDAO();
             ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
             
                orcamentopedidoitem.setCodigo(rs.getInt("CODIGO"));
                // The stored reference codes are read as strings because they are passed straight
                // to the related DAOs' get methods.
                orcamentopedidoitem.setCodigo_orcamento_pedido(orcamentoPedidoDAO.get(rs.getString("CODIGO_ORCAMENTO_PEDIDO")));
                orcamentopedidoitem.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                orcamentopedidoitem.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                orcamentopedidoitem.setItem(rs.getInt("ITEM"));
                orcamentopedidoitem.setQuantidade(rs.getBigDecimal("QUANTIDADE"));
                orcamentopedidoitem.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));
                orcamentopedidoitem.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));
                orcamentopedidoitem.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                orcamentopedidoitem.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));
                orcamentopedidoitem.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));
                // Only the exact text S maps to true; N and any other text give false.
                orcamentopedidoitem.setStatus(rs.getString("STATUS").equals("S"));
                // A null DATA stays null. Otherwise the first 19 characters are kept, exactly
                // yyyy-MM-dd HH:mm:ss (10 for the date, 1 space, 8 for the time), so any
                // fractional seconds or suffix the column returns are dropped before parsing.
                orcamentopedidoitem.setData(rs.getString("DATA") != null ? BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
           
                // Returning from inside the try still runs the finally block, so the connection is
                // closed before the caller receives the object.
                return orcamentopedidoitem;

            }

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

            }
        }

        return null;
    }
    
    
    /**
     * Returns every item in the table, in whatever order the database yields, since no ORDER BY is
     * given. If an error occurs mid-loop, the rows mapped so far are returned, so a caller gets a
     * partial or empty list rather than an exception.
     */
    public List<OrcamentoPedidoItem> listar() {

        List<OrcamentoPedidoItem> lista = new ArrayList<>();

        try {

            this.conexao = ConexaoBanco.conexao();
            final String sql = "SELECT * FROM ORCAMENTO_PEDIDO_ITEM";

            this.statment = this.conexao.prepareStatement(sql);

            ResultSet rs = this.statment.executeQuery();
             // The three related DAOs are created once and reused for every row. Each row still
             // costs one lookup per reference, so 100 items trigger 300 lookups.
             EmpresaDAO empresaDAO = new EmpresaDAO();
             OrcamentoPedidoDAO orcamentoPedidoDAO = new OrcamentoPedidoDAO();
             ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
             
            while (rs.next()) {

                OrcamentoPedidoItem orcamentopedidoitem = new OrcamentoPedidoItem();

                orcamentopedidoitem.setCodigo(rs.getInt("CODIGO"));
                orcamentopedidoitem.setCodigo_orcamento_pedido(orcamentoPedidoDAO.get(rs.getString("CODIGO_ORCAMENTO_PEDIDO")));
                orcamentopedidoitem.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                orcamentopedidoitem.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                orcamentopedidoitem.setItem(rs.getInt("ITEM"));
                orcamentopedidoitem.setQuantidade(rs.getBigDecimal("QUANTIDADE"));
                orcamentopedidoitem.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));
                orcamentopedidoitem.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));
                orcamentopedidoitem.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                orcamentopedidoitem.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));
                orcamentopedidoitem.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));
                // Status and date are decoded the same way as in get: S means true, and DATA is
                // cut to 19 characters before parsing.
                orcamentopedidoitem.setStatus(rs.getString("STATUS").equals("S"));
                orcamentopedidoitem.setData(rs.getString("DATA") != null ? BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
               

                lista.add(orcamentopedidoitem);
            }

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

            }
        }

        return lista;

    }

    /**
     * Maps rows exactly like listar but keeps only those whose CODIGO equals the given code,
     * returning them as a list instead of the single object that get gives.
     */
    public List<OrcamentoPedidoItem> listarFiltro(String codigo) {

        List<OrcamentoPedidoItem> lista = new ArrayList<>();

        try {

            this.conexao = ConexaoBanco.conexao();
            final String sql = "SELECT * FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO = ?";

            this.statment = this.conexao.prepareStatement(sql);
            this.statment.setString(1, codigo);

            ResultSet rs = this.statment.executeQuery();
             EmpresaDAO empresaDAO = new EmpresaDAO();
             OrcamentoPedidoDAO orcamentoPedidoDAO = new OrcamentoPedidoDAO();
             ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
             
            // Every matching row is mapped, not just the first one, which is where this method
            // differs from get.
            while (rs.next()) {

                OrcamentoPedidoItem orcamentopedidoitem = new OrcamentoPedidoItem();

                orcamentopedidoitem.setCodigo(rs.getInt("CODIGO"));
                orcamentopedidoitem.setCodigo_orcamento_pedido(orcamentoPedidoDAO.get(rs.getString("CODIGO_ORCAMENTO_PEDIDO")));
                orcamentopedidoitem.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                orcamentopedidoitem.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                orcamentopedidoitem.setItem(rs.getInt("ITEM"));
                orcamentopedidoitem.setQuantidade(rs.getBigDecimal("QUANTIDADE"));
                orcamentopedidoitem.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));
                orcamentopedidoitem.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));
                orcamentopedidoitem.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                orcamentopedidoitem.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));
                orcamentopedidoitem.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));
                orcamentopedidoitem.setStatus(rs.getString("STATUS").equals("S"));
                orcamentopedidoitem.setData(rs.getString("DATA") != null ? BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
              

                lista.add(orcamentopedidoitem);
            }

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

            }
        }

        return lista;

    }

    //Exclui todos os itens pelo pedido
    public boolean excluirItensPorOrcamentoPedido(String codigo) {

        // Deletes every item of the given order in one statement. An order with no items deletes
        // nothing and still returns true, because the update count is not checked.
        try {

            this.conexao = ConexaoBanco.conexao();
            final String sql = "DELETE FROM ORCAMENTO_PEDIDO_ITEM WHERE (CODIGO_ORCAMENTO_PEDIDO = ?);";

            this.statment = this.conexao.prepareStatement(sql);

            this.statment.setString(1, codigo);

            this.statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(), Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

            }
        }

        return false;

    }

    /**
     * Returns all items of one order, matched by CODIGO_ORCAMENTO_PEDIDO and mapped row by row as
     * in listar. The query has no ORDER BY, so it does not fix the ITEM sequence.
     */
    public List<OrcamentoPedidoItem> listarPorOrcamentoPedido(String codigo) {

        List<OrcamentoPedidoItem> lista = new ArrayList<>();

        try {

            this.conexao = ConexaoBanco.conexao();
            final String sql = "SELECT * FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO_ORCAMENTO_PEDIDO = ?";

            this.statment = this.conexao.prepareStatement(sql);
            this.statment.setString(1, codigo);

            ResultSet rs = this.statment.executeQuery();
             EmpresaDAO empresaDAO = new EmpresaDAO();
             OrcamentoPedidoDAO orcamentoPedidoDAO = new OrcamentoPedidoDAO();
             ProdutoDAO produtoDAO = new ProdutoDAO(new ProdutoEstoqueDAO());
             
            while (rs.next()) {

                OrcamentoPedidoItem orcamentopedidoitem = new OrcamentoPedidoItem();

               orcamentopedidoitem.setCodigo(rs.getInt("CODIGO"));
                orcamentopedidoitem.setCodigo_orcamento_pedido(orcamentoPedidoDAO.get(rs.getString("CODIGO_ORCAMENTO_PEDIDO")));
                orcamentopedidoitem.setCodigo_empresa(empresaDAO.get(rs.getString("CODIGO_EMPRESA")));
                orcamentopedidoitem.setCodigo_produto(produtoDAO.get(rs.getString("CODIGO_PRODUTO")));
                orcamentopedidoitem.setItem(rs.getInt("ITEM"));
                orcamentopedidoitem.setQuantidade(rs.getBigDecimal("QUANTIDADE"));
                orcamentopedidoitem.setVlr_custo(rs.getBigDecimal("VLR_CUSTO"));
                orcamentopedidoitem.setVlr_unitario(rs.getBigDecimal("VLR_UNITARIO"));
                orcamentopedidoitem.setVlr_produto(rs.getBigDecimal("VLR_PRODUTO"));
                orcamentopedidoitem.setVlr_desconto(rs.getBigDecimal("VLR_DESCONTO"));
                orcamentopedidoitem.setVlr_total(rs.getBigDecimal("VLR_TOTAL"));
                orcamentopedidoitem.setStatus(rs.getString("STATUS").equals("S"));
                orcamentopedidoitem.setData(rs.getString("DATA") != null ? BibliotecaDatas.parse(rs.getString("DATA").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
              

                lista.add(orcamentopedidoitem);
            }

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(), Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

            }
        }

        return lista;

    }

    /**
     * Copies all items of order codigoOPAntigo into order codigoOPNovo with one INSERT ... SELECT,
     * so no rows pass through Java. Every column except CODIGO and the order reference is copied
     * unchanged, including ITEM, values, status and DATA. For example, if order 10 has three
     * items, duplicar(25, 10) adds three rows pointing at 25 and leaves order 10 as it was; an
     * order with no items adds nothing and still returns true.
     */
    public boolean duplicar(int codigoOPNovo,int codigoOPAntigo) {
        try {

            this.conexao = ConexaoBanco.conexao();
            final String sql = "INSERT INTO ORCAMENTO_PEDIDO_ITEM (CODIGO_ORCAMENTO_PEDIDO, CODIGO_EMPRESA, CODIGO_PRODUTO, ITEM, QUANTIDADE, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, VLR_TOTAL, STATUS, DATA)                                SELECT                       ?, CODIGO_EMPRESA, CODIGO_PRODUTO, ITEM, QUANTIDADE, VLR_CUSTO, VLR_UNITARIO, VLR_PRODUTO, VLR_DESCONTO, VLR_TOTAL, STATUS, DATA FROM ORCAMENTO_PEDIDO_ITEM WHERE CODIGO_ORCAMENTO_PEDIDO = ?";

            this.statment = this.conexao.prepareStatement(sql);
            
            // The first parameter is the constant selected into CODIGO_ORCAMENTO_PEDIDO and the
            // second filters the source rows, so swapping them copies in the opposite direction.
            this.statment.setInt(1, codigoOPNovo);
            this.statment.setInt(2, codigoOPAntigo);
            

            // The number of copied rows is not checked, so success only means the statement ran.
            this.statment.executeUpdate();

            return true;

        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(), Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);

        } finally {

            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }

        return false;
    }
    
    /**
     * Returns the highest CODIGO in the table, read through the column label max. MAX over an
     * empty table gives SQL NULL, which getInt reads as 0, so the result is 0 both for an empty
     * table and after an error, since codigo starts at 0.
     */
    public int getUltimoCodigo() {
        int codigo = 0;
        try {
            this.conexao = ConexaoBanco.conexao();
            final String sql = "SELECT MAX(CODIGO) FROM ORCAMENTO_PEDIDO_ITEM;";
            this.statment = this.conexao.prepareStatement(sql);

            ResultSet rs = this.statment.executeQuery();

            if (rs.next()) {
                codigo = rs.getInt("max");
            }

        } catch (ClassNotFoundException | SQLException ex) {
            // Unlike the other methods, neither error window here appends the driver message.
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString(), null).setVisible(true);

        } finally {
            try {
                if (this.conexao != null) this.conexao.close();

                if (this.statment != null) this.statment.close();

            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString(), null).setVisible(true);

            }
        }

        return codigo;
    }

}
