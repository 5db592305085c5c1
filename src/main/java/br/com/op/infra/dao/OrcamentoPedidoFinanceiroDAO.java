/*
 * Stores and reads rows of the ORCAMENTO_PEDIDO_FINANCEIRO table, each linking a title code and an
 * order code with an emission date and a paid value. Every method follows the same path: it opens
 * a connection from ConexaoBanco, prepares one SQL statement, binds parameters, runs it, and
 * closes the connection and statement in finally. The connection and statement are kept in
 * instance fields that all methods share. Read methods turn the stored codes back into full
 * objects through TituloFinanceiroDAO and OrcamentoPedidoDAO. Failures are shown through
 * ErrorController and become false, null, a list or 0 rather than a thrown exception.
 */
package br.com.op.infra.dao;

import br.com.biblioteca.BibliotecaDAO;
import br.com.biblioteca.BibliotecaDatas;
import br.com.financeiro.infra.dao.TituloFinanceiroDAO;
import br.com.op.infra.beans.OrcamentoPedidoFinanceiro;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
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

public class OrcamentoPedidoFinanceiroDAO implements DAO<OrcamentoPedidoFinanceiro> {

    /**
     * Every method overwrites conexao and statment when it starts and closes them in its finally,
     * so one instance must run only one method at a time; a second call overlapping the first
     * would replace its handles before they were closed.
     */
    private Connection conexao;
    private PreparedStatement statment;
    static Logger logger = LogManager.getLogger(OrcamentoPedidoFinanceiroDAO.class);

    @Override
    public boolean inserir(OrcamentoPedidoFinanceiro orcamentopedidofinanceiro) {
        String sql;
        try {
            conexao = ConexaoBanco.conexao();

            sql = "INSERT INTO ORCAMENTO_PEDIDO_FINANCEIRO ("
                    + "CODIGO_TITULO_FINANCEIRO,"
                    + "CODIGO_ORCAMENTO_PEDIDO,"
                    + "DATA_EMISSAO,"
                    + "VALOR_PAGO) VALUES ("
                    + BibliotecaDAO.createQuestionParams(4) + ");";
            statment = conexao.prepareStatement(sql);
            int index = 1;
            // A null linked object is bound as SQL NULL; otherwise its int code is sent as text,
            // so code 7 is bound as "7" and the database must convert it to the column's type.
            statment.setString(index++, orcamentopedidofinanceiro.getCodigo_titulo_financeiro() != null ? String.valueOf(orcamentopedidofinanceiro.getCodigo_titulo_financeiro().getCodigo()) : null);
            statment.setString(index++, orcamentopedidofinanceiro.getCodigo_orcamento_pedido() != null ? String.valueOf(orcamentopedidofinanceiro.getCodigo_orcamento_pedido().getCodigo()) : null);
            // The date is stored as text in this 19-character pattern, and get, listar and
            // listarFiltro parse back exactly the first 19 characters with the same pattern, so
            // the pattern must change in all four places together.
            statment.setString(index++, BibliotecaDatas.format(orcamentopedidofinanceiro.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setBigDecimal(index++, orcamentopedidofinanceiro.getValor_pago());
            // Success is reported once executeUpdate returns without an exception; the CODIGO the
            // new row receives is not read back here.
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            // The error view is built and shown from inside the DAO, and the caller only sees
            // false; the SQL message is appended to the standard text.
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            // The connection is closed before the statement. If ConexaoBanco.conexao() or
            // prepareStatement threw, conexao or statment may be null, and is then skipped, or may
            // still hold a previous call's object, already closed, because both are instance
            // fields shared by every method.
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    @Override
    public boolean alterar(OrcamentoPedidoFinanceiro orcamentopedidofinanceiro) {
        String sql;

        try {
            conexao = ConexaoBanco.conexao();

            sql = "UPDATE ORCAMENTO_PEDIDO_FINANCEIRO SET "
                    + "CODIGO_TITULO_FINANCEIRO = ?,"
                    + "CODIGO_ORCAMENTO_PEDIDO = ?,"
                    + "DATA_EMISSAO = ?,"
                    + "VALOR_PAGO = ? "
                    + "WHERE CODIGO = ?;";
            statment = conexao.prepareStatement(sql);
            int index = 1;
            statment.setString(index++, orcamentopedidofinanceiro.getCodigo_titulo_financeiro() != null ? String.valueOf(orcamentopedidofinanceiro.getCodigo_titulo_financeiro().getCodigo()) : null);
            statment.setString(index++, orcamentopedidofinanceiro.getCodigo_orcamento_pedido() != null ? String.valueOf(orcamentopedidofinanceiro.getCodigo_orcamento_pedido().getCodigo()) : null);
            statment.setString(index++, BibliotecaDatas.format(orcamentopedidofinanceiro.getData_emissao(), "yyyy-MM-dd HH:mm:ss"));
            statment.setBigDecimal(index++, orcamentopedidofinanceiro.getValor_pago());
            // CODIGO is the fifth placeholder, after the four SET columns, so a new SET column
            // needs its setter inserted before this line or the WHERE value shifts onto the wrong
            // column.
            statment.setInt(index++, orcamentopedidofinanceiro.getCodigo());
            // An UPDATE that matches no row still returns true, because the affected-row count
            // from executeUpdate is not checked.
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_ALTERAR.toString(),
                    Mensagem.ERRO_ALTERAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public boolean excluir(String codigo) {
        String sql;

        try {
            conexao = ConexaoBanco.conexao();
            sql = "DELETE FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE codigo = ?;";
            statment = conexao.prepareStatement(sql);
            // The key arrives as a String and is bound as text; a code with no matching row
            // deletes nothing, yet the method still returns true.
            statment.setString(1, codigo);
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_EXCLUIR.toString(),
                    Mensagem.ERRO_EXCLUIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    @Override
    public OrcamentoPedidoFinanceiro get(String CODIGO) {
        String sql;
        try {
            // The object is built before the query, but it is returned only when a row exists.
            OrcamentoPedidoFinanceiro orcamentopedidofinanceiro = new OrcamentoPedidoFinanceiro();
            conexao = ConexaoBanco.conexao();
            sql = "SELECT * FROM ORCAMENTO_PEDIDO_FINANCEIRO where CODIGO = ?";
            statment = conexao.prepareStatement(sql);
            statment.setString(1, CODIGO);
            // Both helper DAOs are created once per call and then reused for every lookup this
            // method makes.
            TituloFinanceiroDAO tituloFinanceiroDAO = new TituloFinanceiroDAO();
            OrcamentoPedidoDAO orcamentoPedidoDAO = new OrcamentoPedidoDAO();
            ResultSet rs = statment.executeQuery();
            if (rs.next()) {
                orcamentopedidofinanceiro.setCodigo(rs.getInt("CODIGO"));
                // Each stored code is resolved by a separate get on the other DAO while this
                // result set is still open, so one row costs two further lookups.
                orcamentopedidofinanceiro.setCodigo_titulo_financeiro(tituloFinanceiroDAO.get(rs.getString("CODIGO_TITULO_FINANCEIRO")));
                orcamentopedidofinanceiro.setCodigo_orcamento_pedido(orcamentoPedidoDAO.get(rs.getString("CODIGO_ORCAMENTO_PEDIDO")));
                // Only the first 19 characters are parsed, which drops any fractional seconds, so
                // a value of the form yyyy-MM-dd HH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss; a
                // shorter non-null value makes substring throw StringIndexOutOfBoundsException,
                // which neither catch clause covers.
                orcamentopedidofinanceiro.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedidofinanceiro.setValor_pago(rs.getBigDecimal("VALOR_PAGO"));
            } else {
                // A missing row returns null, the same value returned after an SQL error, so
                // callers cannot tell the two apart.
                return null;
            }
            return orcamentopedidofinanceiro;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(),
                    Mensagem.ERRO_OBTER_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return null;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public List<OrcamentoPedidoFinanceiro> listar() {
        String sql;
        // The list is created before the try so that the catch can return it; after a failure
        // part-way through the loop, it still holds the rows read so far.
        List<OrcamentoPedidoFinanceiro> lista = new ArrayList<>();
        try {

            conexao = ConexaoBanco.conexao();

            sql = "SELECT * FROM ORCAMENTO_PEDIDO_FINANCEIRO";
            statment = conexao.prepareStatement(sql);

            TituloFinanceiroDAO tituloFinanceiroDAO = new TituloFinanceiroDAO();
            OrcamentoPedidoDAO orcamentoPedidoDAO = new OrcamentoPedidoDAO();

            ResultSet rs = statment.executeQuery();
            // Every row triggers two nested lookups, so 50 rows mean 100 further get calls on the
            // helper DAOs.
            while (rs.next()) {
                OrcamentoPedidoFinanceiro orcamentopedidofinanceiro = new OrcamentoPedidoFinanceiro();
                orcamentopedidofinanceiro.setCodigo(rs.getInt("CODIGO"));
                orcamentopedidofinanceiro.setCodigo_titulo_financeiro(tituloFinanceiroDAO.get(rs.getString("CODIGO_TITULO_FINANCEIRO")));
                orcamentopedidofinanceiro.setCodigo_orcamento_pedido(orcamentoPedidoDAO.get(rs.getString("CODIGO_ORCAMENTO_PEDIDO")));
                orcamentopedidofinanceiro.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedidofinanceiro.setValor_pago(rs.getBigDecimal("VALOR_PAGO"));
                lista.add(orcamentopedidofinanceiro);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public List<OrcamentoPedidoFinanceiro> listarFinanceirosPorOrcamentoPedido(int CODIGO) {
        String sql;
        List<OrcamentoPedidoFinanceiro> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            sql = "SELECT * FROM ORCAMENTO_PEDIDO_FINANCEIRO where CODIGO_ORCAMENTO_PEDIDO = ?";
            statment = conexao.prepareStatement(sql);
            // The order code is bound as an int here, unlike the String keys used by get and
            // excluir.
            statment.setInt(1, CODIGO);
            TituloFinanceiroDAO tituloFinanceiroDAO = new TituloFinanceiroDAO();

            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                OrcamentoPedidoFinanceiro orcamentopedidofinanceiro = new OrcamentoPedidoFinanceiro();
                // Only the title is filled in, through getComplementar with the int code; CODIGO,
                // the order, the date and the value stay as the new object left them.
                orcamentopedidofinanceiro.setCodigo_titulo_financeiro(tituloFinanceiroDAO.getComplementar(rs.getInt("CODIGO_TITULO_FINANCEIRO")));
                lista.add(orcamentopedidofinanceiro);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public List<OrcamentoPedidoFinanceiro> listarFiltro(String CODIGO) {
        String sql;
        List<OrcamentoPedidoFinanceiro> lista = new ArrayList<>();
        try {

            conexao = ConexaoBanco.conexao();
            sql = "SELECT * FROM ORCAMENTO_PEDIDO_FINANCEIRO WHERE CODIGO LIKE ?";
            statment = conexao.prepareStatement(sql);
            int index = 1;
            // The filter is a substring match: an input of 12 becomes the pattern %12%, and a null
            // input is concatenated as the text "null", giving %null%.
            statment.setString(index++, "%" + CODIGO + "%");

            TituloFinanceiroDAO tituloFinanceiroDAO = new TituloFinanceiroDAO();
            // Each matching row is built the same way as in listar, including the two nested
            // lookups per row.
            OrcamentoPedidoDAO orcamentoPedidoDAO = new OrcamentoPedidoDAO();

            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                OrcamentoPedidoFinanceiro orcamentopedidofinanceiro = new OrcamentoPedidoFinanceiro();
                orcamentopedidofinanceiro.setCodigo(rs.getInt("CODIGO"));
                orcamentopedidofinanceiro.setCodigo_titulo_financeiro(tituloFinanceiroDAO.get(rs.getString("CODIGO_TITULO_FINANCEIRO")));
                orcamentopedidofinanceiro.setCodigo_orcamento_pedido(orcamentoPedidoDAO.get(rs.getString("CODIGO_ORCAMENTO_PEDIDO")));
                orcamentopedidofinanceiro.setData_emissao(rs.getString("DATA_EMISSAO") != null ? BibliotecaDatas.parseWithTime(rs.getString("DATA_EMISSAO").substring(0, 19), "yyyy-MM-dd HH:mm:ss") : null);
                orcamentopedidofinanceiro.setValor_pago(rs.getBigDecimal("VALOR_PAGO"));
                lista.add(orcamentopedidofinanceiro);
            }
            return lista;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return lista;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public boolean duplicar(String codigo) {
        String sql;
        try {
            conexao = ConexaoBanco.conexao();

            // INSERT ... SELECT copies the four data columns from the source row inside the
            // database; CODIGO is left out of both lists, so the copy gets whatever the table
            // supplies for that column.
            sql = "INSERT INTO ORCAMENTO_PEDIDO_FINANCEIRO ("
                    + "CODIGO_TITULO_FINANCEIRO,"
                    + "CODIGO_ORCAMENTO_PEDIDO,"
                    + "DATA_EMISSAO,"
                    + "VALOR_PAGO)"
                    + " SELECT CODIGO_TITULO_FINANCEIRO,"
                    + "CODIGO_ORCAMENTO_PEDIDO,"
                    + "DATA_EMISSAO,"
                    + "VALOR_PAGO FROM ORCAMENTO_PEDIDO_FINANCEIRO"
                    + " WHERE CODIGO = ?;";
            statment = conexao.prepareStatement(sql);
            // If no row has this code, the SELECT yields nothing, nothing is inserted, and true is
            // still returned.
            statment.setString(1, codigo);
            statment.executeUpdate();
            return true;
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_INSERIR.toString(),
                    Mensagem.ERRO_INSERIR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            return false;
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
    }

    public int getUltimoCodigo() {
        String sql;
        // Stays 0 when the query fails, and is also 0 when the table is empty, because MAX returns
        // SQL NULL and getInt maps NULL to 0.
        int codigo = 0;
        try {

            conexao = ConexaoBanco.conexao();
            sql = "SELECT MAX(CODIGO) FROM ORCAMENTO_PEDIDO_FINANCEIRO;";
            statment = conexao.prepareStatement(sql);
            ResultSet rs = statment.executeQuery();
            if (rs.next()) {
                // The unaliased MAX(CODIGO) column is read by the label "max", so the database
                // must return that label for the aggregate or getInt throws SQLException.
                codigo = rs.getInt("max");
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // Unlike the other methods, the exception text is not appended to the message shown
            // here.
            ErrorController.getViewError(ex, Mensagem.ERRO_OBTER.toString(), Mensagem.ERRO_OBTER_MESSAGE.toString(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(), Mensagem.ERRO_CONEXAO_MESSAGE.toString(), null).setVisible(true);
            }
        }
        // The return follows the finally block, so the connection is already closed when the
        // value, possibly still 0, goes back to the caller.
        return codigo;
    }
}
