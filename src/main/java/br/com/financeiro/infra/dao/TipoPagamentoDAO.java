/*
 * Reads payment types from TIPO_PAGAMENTO. get and listar share consultar, which binds text
 * parameters, copies code and description from each row, and closes the connection and statement
 * in finally. SQL or driver errors are shown in an error view and give an empty or partial list.
 */
package br.com.financeiro.infra.dao;

import br.com.financeiro.infra.beans.TipoPagamento;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.dao.ClienteDAO;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tipos de pagamento (TIPO_PAGAMENTO).
 */
public class TipoPagamentoDAO {

    private Connection conexao;
    private PreparedStatement statment;
    private final ClienteDAO clienteDAO;

    public TipoPagamentoDAO(ClienteDAO clienteDAO) {
        this.clienteDAO = clienteDAO;
    }

    public TipoPagamento get(String codigo) {
        List<TipoPagamento> lista = consultar("SELECT * FROM TIPO_PAGAMENTO WHERE CODIGO = ?", codigo);
        // Only the first row is used. No row gives null.
        return lista.isEmpty() ? null : lista.get(0);
    }

    public List<TipoPagamento> listar() {
        // Ordered by code, so lists show payment types in code order.
        return consultar("SELECT * FROM TIPO_PAGAMENTO ORDER BY CODIGO");
    }

    private List<TipoPagamento> consultar(String sql, String... parametros) {
        List<TipoPagamento> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement(sql);
            for (int i = 0; i < parametros.length; i++) {
                // JDBC parameters are 1-based, hence i + 1.
                statment.setString(i + 1, parametros[i]);
            }
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                TipoPagamento tipoPagamento = new TipoPagamento();
                tipoPagamento.setCodigo(rs.getInt("CODIGO"));
                // Only CODIGO and DESCRICAO are read. Any other column from SELECT * is ignored.
                tipoPagamento.setDescricao(rs.getString("DESCRICAO"));
                lista.add(tipoPagamento);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            // Nothing is thrown, so callers cannot tell a failure from an empty table.
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                // Runs after success and failure alike. A failure while closing shows a connection
                // error view.
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        return lista;
    }
}
