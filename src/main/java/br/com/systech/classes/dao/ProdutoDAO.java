/*
 * Reads products from PRODUTO. get and listar hand their SQL to consultar, which opens a new
 * connection, binds parameters as strings, maps each row to a Produto and closes everything in
 * finally. On an error, consultar shows an ErrorController window and returns the rows mapped so
 * far. get turns an empty list into null.
 */
package br.com.systech.classes.dao;

import br.com.systech.classes.beans.Produto;
import br.com.systech.classes.beans.enuns.Mensagem;
import br.com.systech.classes.configuracao.ConexaoBanco;
import br.com.systech.classes.error.ErrorController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ProdutoDAO {

    private Connection conexao;
    private PreparedStatement statment;
    private final ProdutoEstoqueDAO produtoEstoqueDAO;

    public ProdutoDAO(ProdutoEstoqueDAO produtoEstoqueDAO) {
        this.produtoEstoqueDAO = produtoEstoqueDAO;
    }

    public Produto get(String codigo) {
        // The code is bound as text; the database converts it for CODIGO through
        // stringtype=unspecified.
        List<Produto> lista = consultar("SELECT * FROM PRODUTO WHERE CODIGO = ?", codigo);
        return lista.isEmpty() ? null : lista.get(0);
    }

    public List<Produto> listar() {
        // Ordered by DESCRICAO, the same text toString shows, so lists come out in the database's
        // sort order for that text.
        return consultar("SELECT * FROM PRODUTO ORDER BY DESCRICAO");
    }

    private List<Produto> consultar(String sql, String... parametros) {
        List<Produto> lista = new ArrayList<>();
        try {
            conexao = ConexaoBanco.conexao();
            statment = conexao.prepareStatement(sql);
            for (int i = 0; i < parametros.length; i++) {
                // JDBC numbers parameters from 1; with no parametros, as in listar, nothing is
                // bound.
                statment.setString(i + 1, parametros[i]);
            }
            ResultSet rs = statment.executeQuery();
            while (rs.next()) {
                Produto produto = new Produto();
                produto.setCodigo(rs.getInt("CODIGO"));
                produto.setDescricao(rs.getString("DESCRICAO"));
                produto.setUnidade(rs.getString("UNIDADE"));
                // Prices are read as BigDecimal to keep exact decimal values; a NULL column
                // becomes null.
                produto.setPreco_custo(rs.getBigDecimal("PRECO_CUSTO"));
                produto.setPreco_venda(rs.getBigDecimal("PRECO_VENDA"));
                lista.add(produto);
            }
        } catch (ClassNotFoundException | SQLException ex) {
            ErrorController.getViewError(ex, Mensagem.ERRO_LISTAR.toString(),
                    Mensagem.ERRO_LISTAR_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
        } finally {
            try {
                if (conexao != null) conexao.close();
                if (statment != null) statment.close();
            } catch (SQLException ex) {
                ErrorController.getViewError(ex, Mensagem.ERRO_CONEXAO.toString(),
                        Mensagem.ERRO_CONEXAO_MESSAGE.toString() + ex.getMessage(), null).setVisible(true);
            }
        }
        // Rows mapped before an error remain in the list, so callers cannot tell an error from a
        // shorter result.
        return lista;
    }
}
